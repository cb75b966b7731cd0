/*
 * Builds the two option lists, a main menu and an in-game pause menu, and handles every choice
 * made in them. Sound, Vibra, Graphics and Time rows toggle a GameLogic option, and refreshLabels
 * then rewrites those rows by their saved positions. Help and About open a form whose Back returns
 * to the list that opened it. Start, Main and Scores route through MainCanvas's request and
 * restart methods, and Back from a list resumes the canvas. The constructor must run before
 * refreshLabels, setFirstItem or addMainItems, since these use the static lists it creates.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuScreen implements CommandListener {
    static final String TITLE = "Super Shot";
    static final String CONTINUE_LABEL = "Continue";
    static final String START_LABEL = "Start game";
    static final String SCORES_LABEL = "Scores";
    static final String SOUND_LABEL = "Sound:";
    static final String VIBRA_LABEL = "Vibra:";
    static final String GRAPHICS_LABEL = "Graphics:";
    static final String TIME_LABEL = "Time:";
    static final String HELP_LABEL = "Help";
    static final String ABOUT_LABEL = "About";
    static final String MAIN_LABEL = "Main";
    static final String EXIT_LABEL = "Exit";
    static final String BACK_LABEL = "Back";
    static final String SELECT_PREFIX = "Select ";
    static final String ON_LABEL = "On";
    static final String OFF_LABEL = "Off";
    static final String HIGH_LABEL = "High";
    static final String LOW_LABEL = "Low";
    /**
     * Indexed by GameLogic.options[3], which must stay within 0 to 4.
     */
    static final String[] TIME_OPTIONS = {"1min", "2min", "5min", "10min", "20min"};
    static boolean initialized = false;
    static List mainMenu;
    public static List pauseMenu;
    static int soundIndex;
    static int vibraIndex;
    static int graphicsIndex;
    static int pauseSoundIndex;
    static int pauseVibraIndex;
    static int pauseGraphicsIndex;
    static int timeIndex;
    public static Form helpForm;
    public static Form aboutForm;
    static boolean scoresAdded = false;
    public static MenuScreen instance;
    /**
     * List that opened Help or About, restored when the form's Back is pressed.
     */
    static Displayable previous;
    static final String HELP_TEXT = "Choose teams:\n4 -player team\n6 -opponent team\n5 -start game\n\nControls:\n2,8 -move vertically\n4,6 -move horizontally\n1,3,7,9 -move diagonally\n\nPlayer has the puck:\n*,#,5 -shoot the puck\n0 -pass the puck\n\nPlayer puckless:\n*,#,0 -tackle\n5 -change player\n\n\nFloating arrow in the screen points towards the puck.\n\nCamera is set to follow the puck or player controlled character."
        + "To change camera angle press right options button.\n\nMenu opens from left options button.";
    static final String ABOUT_TEXT = "Game by\nAcme Games\nJohn Doe\nJane Roe\nAlex Smith\n\nMusic by\nSam Taylor\n\nacmegames.example\n\nSUPER SHOT\nversio 1.0.1\n\nCopyright 2003\nAcme Games Ltd";

    /**
     * Guarded by scoresAdded, so the two items are appended once however often this is called;
     * the constructor already holds them, so it sets scoresAdded.
     */
    public static void addMainItems() {
        if (!scoresAdded) {
            mainMenu.append(MAIN_LABEL, null);
            mainMenu.append(SCORES_LABEL, null);
            scoresAdded = true;
        }
    }

    public MenuScreen() {
        initialized = true;
        instance = this;

        // Picking an item of an IMPLICIT list fires List.SELECT_COMMAND, and Back is of type
        // Command.BACK. The option row indices are kept because refreshLabels rewrites those rows
        // by position.
        mainMenu = new List(TITLE, List.IMPLICIT);
        mainMenu.append(START_LABEL, null);
        soundIndex = mainMenu.append(SOUND_LABEL, null);
        vibraIndex = mainMenu.append(VIBRA_LABEL, null);
        graphicsIndex = mainMenu.append(GRAPHICS_LABEL, null);
        timeIndex = mainMenu.append(TIME_LABEL, null);
        mainMenu.append(SCORES_LABEL, null);
        mainMenu.append(HELP_LABEL, null);
        mainMenu.append(ABOUT_LABEL, null);
        mainMenu.append(MAIN_LABEL, null);
        mainMenu.append(EXIT_LABEL, null);
        // Both rows that addMainItems would add are already present, so it is marked as done.
        scoresAdded = true;
        mainMenu.addCommand(new Command(BACK_LABEL, Command.BACK, 1));
        mainMenu.setCommandListener(this);

        // The pause menu has no Time or Scores row, so refreshLabels leaves time out of it.
        pauseMenu = new List(TITLE, List.IMPLICIT);
        pauseMenu.append(CONTINUE_LABEL, null);
        pauseSoundIndex = pauseMenu.append(SOUND_LABEL, null);
        pauseVibraIndex = pauseMenu.append(VIBRA_LABEL, null);
        pauseGraphicsIndex = pauseMenu.append(GRAPHICS_LABEL, null);
        pauseMenu.append(HELP_LABEL, null);
        pauseMenu.append(ABOUT_LABEL, null);
        pauseMenu.append(MAIN_LABEL, null);
        pauseMenu.append(EXIT_LABEL, null);
        pauseMenu.addCommand(new Command(BACK_LABEL, Command.BACK, 1));
        pauseMenu.setCommandListener(this);
    }

    /**
     * Compares only the leading characters: "Sound:On" against "Sound:" is true, while "Help"
     * against "Graphics:" throws on substring(0, 9) and gives false.
     */
    public static boolean startsWith(String text, String prefix) {
        try {
            return text.substring(0, prefix.length()).equals(prefix);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == List.SELECT_COMMAND) {
            List list = (List) screen;
            int index = list.getSelectedIndex();
            String selected = list.getString(index);

            // Exit is checked first, so it works from either list.
            if (selected.equals(EXIT_LABEL)) {
                Main.killApp();
                return;
            }

            // Option rows are matched by prefix because refreshLabels appends their state, e.g.
            // "Sound:Off".
            if (startsWith(selected, TIME_LABEL)) {
                cycleTime();
                return;
            }

            if (startsWith(selected, SOUND_LABEL)) {
                cycleSound();
                return;
            }

            if (startsWith(selected, VIBRA_LABEL)) {
                cycleVibra();
                return;
            }

            if (startsWith(selected, GRAPHICS_LABEL)) {
                cycleGraphics();
                return;
            }

            // Help builds a new form on each visit; Back nulls it again.
            if (selected.equals(HELP_LABEL)) {
                GameLogic.reset();
                GameLogic.clear();
                previous = screen;
                Main.cleanUp();
                helpForm = new Form(HELP_LABEL);
                helpForm.append(HELP_TEXT);
                Main.cleanUp();
                helpForm.addCommand(new Command(BACK_LABEL, Command.BACK, 1));
                helpForm.setCommandListener(instance);
                Main.cleanUp();
                Main.display.setCurrent(helpForm);
                return;
            }

            if (selected.equals(ABOUT_LABEL)) {
                GameLogic.reset();
                GameLogic.clear();
                previous = screen;
                aboutForm = new Form(TITLE);
                aboutForm.append(ABOUT_TEXT);
                aboutForm.addCommand(new Command(BACK_LABEL, Command.BACK, 1));
                aboutForm.setCommandListener(this);
                Main.display.setCurrent(aboutForm);
                return;
            }

            if (screen == mainMenu) {
                // Row 0 is matched by position because setFirstItem rewrites its label; from the
                // intro it requests the team menu, from that menu it starts the match.
                if (index == 0) {
                    if (MainCanvas.state == MainCanvas.STATE_INTRO) {
                        MainCanvas.requestMenu();
                        return;
                    }
                    if (MainCanvas.state == MainCanvas.STATE_MENU) {
                        MainCanvas.requestGame();
                        return;
                    }
                }

                // Main on the main menu clears scores before returning to the title; the later
                // Main check is reached only from the pause menu.
                if (selected.equals(MAIN_LABEL)) {
                    GameLogic.resetScores();
                    MainCanvas.restartIntro();
                    return;
                }

                // Loads score entries 0 to 3 and points the title screen at panel 0, which
                // restartIntro then opens directly at introStep 4.
                if (selected.equals(SCORES_LABEL)) {
                    GameLogic.resetScores();
                    GraphicsUtil.loadScore(0);
                    GraphicsUtil.loadScore(1);
                    GraphicsUtil.loadScore(2);
                    GraphicsUtil.loadScore(3);
                    MainCanvas.resetCursor();
                    Main.cleanUp();
                    MainCanvas.restartIntro();
                    return;
                }
            }

            // Continue resumes the paused game on the canvas.
            if (selected.equals(CONTINUE_LABEL)) {
                MainCanvas.showCanvas();
                return;
            }

            if (selected.equals(MAIN_LABEL)) {
                GameLogic.reset();
                // Reselects Continue so the pause menu opens on it next time.
                pauseMenu.setSelectedIndex(0, true);
                MainCanvas.restartIntro();
                return;
            }
        }

        // Back from a form returns to the list that opened it; Back from either list resumes the
        // canvas.
        if (command.getCommandType() == Command.BACK) {
            Main.cleanUp();
            if (screen == helpForm || screen == aboutForm) {
                helpForm = null;
                aboutForm = null;
                Main.cleanUp();
                Main.display.setCurrent(previous);
                return;
            }
            MainCanvas.showCanvas();
        }
    }

    public static void cycleSound() {
        GameLogic.toggleSound();
        refreshLabels();
    }

    public static void cycleVibra() {
        GameLogic.toggleVibra();
        refreshLabels();
    }

    public static void cycleGraphics() {
        GameLogic.toggleGraphics();
        refreshLabels();
    }

    public static void cycleTime() {
        GameLogic.toggleTime();
        refreshLabels();
    }

    public static void refreshLabels() {
        // Option value 0 reads Off for sound and vibra but High for graphics.
        String soundState = GameLogic.options[0] == 0 ? OFF_LABEL : ON_LABEL;
        mainMenu.set(soundIndex, SOUND_LABEL + soundState, null);
        pauseMenu.set(pauseSoundIndex, SOUND_LABEL + soundState, null);

        String vibraState = GameLogic.options[1] == 0 ? OFF_LABEL : ON_LABEL;
        mainMenu.set(vibraIndex, VIBRA_LABEL + vibraState, null);
        pauseMenu.set(pauseVibraIndex, VIBRA_LABEL + vibraState, null);

        String graphicsState = GameLogic.options[2] == 0 ? HIGH_LABEL : LOW_LABEL;
        mainMenu.set(graphicsIndex, GRAPHICS_LABEL + graphicsState, null);
        pauseMenu.set(pauseGraphicsIndex, GRAPHICS_LABEL + graphicsState, null);

        // Time is written to the main menu only, since the pause menu has no time row.
        String timeState = TIME_OPTIONS[GameLogic.options[3]];
        mainMenu.set(timeIndex, TIME_LABEL + timeState, null);
    }

    public static void setFirstItem(String label) {
        mainMenu.set(0, label, null);
        // Also moves the selection to row 0 so the rewritten label is highlighted.
        mainMenu.setSelectedIndex(0, true);
    }
}

import org.junit.Test;
import static org.junit.Assert.*;

public class SmokeTest {
    @Test
    public void plays() {
        Phone.toMatch();
        long t0 = GameLogic.time;
        for (int i = 0; i < 20; i++) {
            Phone.sleep(500);
            System.out.println("t=" + GameLogic.time + " fps=" + GameLogic.difficulty + " puck=" + SceneRenderer.puck.posX + "," + SceneRenderer.puck.posY + " carrier=" + SceneRenderer.puck.linked + " score=" + GameLogic.score[0] + "-" + GameLogic.score[1] + " mode=" + GameLogic.gameMode + " player=" + GameLogic.player.posX + "," + GameLogic.player.posY);
        }
        assertTrue(GameLogic.time > t0 + 5000);
    }
}

package unnamed;

import com.dobetter.client.PhonixMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The rewards screen (main menu entry 2). The points a run brings back raise five reward levels:
 * every full 100 points raise the lowest one a level. The levels are kept in record store
 * rewardlv, record 1, as ints in order; the title reads them back.
 */
public final class RewardManager {
    private static final int POINTS_PER_LEVEL = 100;
    public static int[] rewardLevels = new int[5];

    public static void addReward(int points) {
        for (int n = points / POINTS_PER_LEVEL; n > 0; --n) {
            int lowest = 0;
            for (int i = 1; i < rewardLevels.length; ++i) {
                if (rewardLevels[i] < rewardLevels[lowest]) {
                    lowest = i;
                }
            }
            ++rewardLevels[lowest];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < rewardLevels.length; ++i) {
                stream.writeInt(rewardLevels[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        SaveStore.save("rewardlv", 1, bytes.toByteArray());
    }

    public static void paint(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("奖励等级", 120, 20, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < rewardLevels.length; ++i) {
            GameHolder.instance.game.drawIcon(g, 60, 60 + i * 44, i);
            g.setColor(0xffffff);
            g.drawString("Lv " + rewardLevels[i], 100, 64 + i * 44, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("每" + POINTS_PER_LEVEL + "积分升一级", 120, 280, Graphics.TOP | Graphics.HCENTER);
        PhonixMidlet.canvas.drawSoftKeys(g, null, "cancel", 0);
    }

    public static void keyPressed(int key) {
        if (key == 7) {
            PhonixMidlet.canvas.mainScreen.setState(-1);
            GameDirector.keyCode = 0;
        }
    }
}

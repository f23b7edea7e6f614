package unnamed;

/** Fixed tables and texts of the front end. */
public final class TextData {
    /** [0][2] is the sign drawSprite multiplies a part's x offset by: -1 adds it. */
    public static int[][] directionTable = {{0, 0, -1}};
    /** The six help topics. */
    public static String[] menuTitles = {"游戏简介", "按键操作", "关卡地图", "战斗规则", "奖励等级", "声音与存档"};
}

/*
 * Holds the text lines for the about and help screens, plus one shared small system font and its
 * measurements for laying that text out.
 */
package unnamed;

import javax.microedition.lcdui.Font;

// Static class gathering all textual help and about information
public final class AboutHelpText {

    /**
     * Each array opens with a title wrapped in "*=" and "=*", marks section headings with square
     * brackets and ends with an empty string.
     */
    public static String[] aboutLines = {
        "*=" + "关于" + "=*",
        "[" + "游戏名称" + "]",
        "魔幻宝宝", 


        "[" + "公司名称" + "]",
        "示例游戏工作室 ", 

        "[" + "公司网址" + "]",
        "www.studio.example ", 

        "[" + "客服电话" + "]",
        "555-0100,555-0101,555-0102 ", 
        
        "[" + "客服E-mail" + "]",
        "support@studio.example ", 

        "[" + "版本号" + "]",
        "1.0.0",

        ""
    };
  
    public static String[] helpLines = {
    	"*=" + "帮助" + "=*",
    	"[" + "使用说明" + "]",
    	"宝宝的目标就是通过巧妙的移动关卡中的各种道具使自己喝到每一关卡中放置好的牛奶。 ",
		"[" + "操作说明" + "]",
		"数字键2/4/6/8或方向键：控制宝宝移动 ",
		"数字键5或确认键：确认 ", 
		"数字键*：重新玩当前关卡游戏 ",
		"数字键#：观察整个地图(数字键2/4/6/8或方向键滚动屏幕) ",
		"左软键：弹出菜单/确认 ",
		"右软键：返回 ",
        ""
    };

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Measured from a single Chinese character, so it gives the width of one wide glyph in this
     * font.
     */
    public static final int charWidth= font.stringWidth("魔");
    public static final int fontHeight= font.getHeight();
}

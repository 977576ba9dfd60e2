/*
 * Draws a dialogue box along the bottom of the canvas and pages through scripted lines. paint
 * tiles the frame from dialogImage, wraps the current line from charOffset into rows, draws the
 * speaker portrait from speakerInfo and records in charsShown how much fit. advance then uses
 * charsShown to page forward or move to the next line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class DialogPanel {
	private GameCanvas gameScreen = null;

	/**
	 * Box height in pixels; the box sits flush with the screen bottom.
	 */
	private int dialogHeight = 60;
	/**
	 * Start of the visible page within the current line; 0 whenever the line changes.
	 */
	private int charOffset = 0;
	/**
	 * Characters drawn by the latest paint; advance adds it to charOffset.
	 */
	private int charsShown = 0;
	/**
	 * Indexed by dialogIdx; its 26 entries match the rows of speakerInfo one to one.
	 */
	private String lines[] = { "老妈，这是什么地方？", "哦，宝贝，这是带你修炼的地方，作为一个巫师家族的后代，最重要的是保持智慧的头脑与充足的体力。", "从今天开始就要开始对你魔鬼般的训练！",
			"魔鬼!!!我好怕怕。", "别怕，有老妈的指导，保证你长大后会成为一出色的巫师。", "宝宝：老妈，可是我肚子饿了呢!", "宝贝，别急，看到没有，终点处有一瓶牛奶，只要你能顺利到达，就可以喝到牛奶。", "宝贝，如果你觉得无法完成任务，按“＊”键重新游戏吧。",
			"一键复位，爽！", "宝宝，如果你想要观察整个地图，按“＃”键就可以了。", "老妈，我饿！", "看到前面的冰砖了吗？你可以在上面练习溜冰，你老妈我可是溜冰高手！", "耶！我最喜欢溜冰了。", "宝贝终于有点进步了！",
			"老妈，我饿！", "妈妈，这边有个奇怪的东东？", "这是弹簧门，你可以试试有什么功能。", "宝宝，看到那边那些门没有？你要站在相对应颜色的按钮上，就可以打开相对应颜色的门。", "呀。。。好象挺难的呢！",
			"注意，有个很难缠会跟踪的怪物，宝贝，小心躲着一点。", "宝宝，现在出现了一种很好玩的东西：翘翘板，不过需要多动动脑筋才能过关。", "好玩的东西？可以吃吗。。。", "过关后，自然就有得吃了。",
			"居然还有磁铁，好玩。。。", "磁铁要注意极性。有的会互相排斥，有的会相互吸引。磁铁还可以和灰色的铁箱相互吸引哦！", "那边有个迷你木箱，供你随时应急，确认键使用。" };

	/**
	 * advance returns false on moving onto any of these indices.
	 */
	public int breakIndices[] = { 0, 5, 7, 9, 11, 13, 15, 17, 19, 20, 23, 25, 26 };

	/**
	 * Element 0 of each row picks the portrait: 1 draws motherImage at the left, 0 draws the
	 * faceImage frame numbered by element 1 (0 to 3) at the right.
	 */
	private int speakerInfo[][] = { { 0, 0 }, { 1, 0 }, { 1, 0 }, { 0, 3 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, { 1, 0 },
			{ 0, 1 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, { 0, 1 }, { 0, 0 }, { 1, 0 }, { 1, 0 }, { 0, 1 },
			{ 1, 0 }, { 1, 0 }, { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, { 1, 0 } };

	public int dialogIdx = 0;

	public DialogPanel(GameCanvas screen) {
		gameScreen = screen;
	}

	public final void paint(Graphics g) {
		///////// Dialog Box Handling ///////////
		int x, y, w, h;
		int dialogChars = charOffset;
		g.setClip(0, 0, gameScreen.screenWidth,
				gameScreen.screenHeight);

		// Corners are 8 by 8 cells from the left half of dialogImage, top ones from row 0 and
		// bottom ones from the last 8 rows.
		g.drawRegion(gameScreen.dialogImage, 0, 0, 8, 8, Sprite.TRANS_NONE, 0,
				gameScreen.screenHeight - dialogHeight,
				Graphics.TOP | Graphics.LEFT);
		g.drawRegion(gameScreen.dialogImage, gameScreen.dialogImage
				.getWidth() / 2 - 8, 0, 8, 8, Sprite.TRANS_NONE,
				gameScreen.screenWidth - 8,
				gameScreen.screenHeight - dialogHeight,
				Graphics.TOP | Graphics.LEFT);
		g.drawRegion(gameScreen.dialogImage, 0, gameScreen.dialogImage
				.getHeight()
				- 8, 8, 8, Sprite.TRANS_NONE, 0, gameScreen.screenHeight - 8,
				Graphics.TOP | Graphics.LEFT);
		g.drawRegion(gameScreen.dialogImage, gameScreen.dialogImage
				.getWidth() / 2 - 8,
				gameScreen.dialogImage.getHeight() - 8, 8, 8, Sprite.TRANS_NONE,
				gameScreen.screenWidth - 8,
				gameScreen.screenHeight - 8, Graphics.TOP | Graphics.LEFT);
		// Tiles the top edge, bottom edge and interior column by column with a step of half the
		// sheet width minus 16; the last column is trimmed to end 8 px short of the right edge.
		for (x = 8; x < gameScreen.screenWidth - 8; x += gameScreen.dialogImage
				.getWidth() / 2 - 16) {
			w = gameScreen.dialogImage.getWidth() / 2 - 16;
			if (x + w > gameScreen.screenWidth - 8) {
				w = (gameScreen.screenWidth - 8) - x;
			}
			g.setClip(0, 0, gameScreen.screenWidth,
					gameScreen.screenHeight);
			g.clipRect(x, gameScreen.screenHeight - dialogHeight, w,
					dialogHeight);
			g.drawRegion(gameScreen.dialogImage, 8, 0,
					gameScreen.dialogImage.getWidth() / 2 - 16, 8, Sprite.TRANS_NONE, x,
					gameScreen.screenHeight - dialogHeight, Graphics.TOP
							| Graphics.LEFT);
			g.drawRegion(gameScreen.dialogImage, 8, gameScreen.dialogImage
					.getHeight() - 8,
					gameScreen.dialogImage.getWidth() / 2 - 16, 8, Sprite.TRANS_NONE, x,
					gameScreen.screenHeight - 8, Graphics.TOP
							| Graphics.LEFT);
			for (y = gameScreen.screenHeight - dialogHeight + 8; y < gameScreen.screenHeight - 8; y += gameScreen.dialogImage
					.getHeight() - 16) {
				h = gameScreen.dialogImage.getHeight() - 16;
				if (y + h > gameScreen.screenHeight - 8) {
					h = (gameScreen.screenHeight - 8) - y;
				}
				g.setClip(0, 0, gameScreen.screenWidth,
						gameScreen.screenHeight);
				g.clipRect(x, y, w, h);
				g.drawRegion(gameScreen.dialogImage, 8, 8,
						gameScreen.dialogImage.getWidth() / 2 - 16,
						gameScreen.dialogImage.getHeight() - 16, Sprite.TRANS_NONE, x, y,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// Side edges are tiled downward with the same trimmed vertical step.
		for (y = gameScreen.screenHeight - dialogHeight + 8; y < gameScreen.screenHeight - 8; y += gameScreen.dialogImage
				.getHeight() - 16) {
			h = gameScreen.dialogImage.getHeight() - 16;
			if (y + h > gameScreen.screenHeight - 8) {
				h = (gameScreen.screenHeight - 8) - y;
			}
			g.setClip(0, 0, gameScreen.screenWidth,
					gameScreen.screenHeight);
			g.clipRect(0, y, gameScreen.screenWidth, h);
			g.drawRegion(gameScreen.dialogImage, 0, 8, 8,
					gameScreen.dialogImage.getHeight() - 16, Sprite.TRANS_NONE, 0, y,
					Graphics.TOP | Graphics.LEFT);
			g.drawRegion(gameScreen.dialogImage, gameScreen.dialogImage
					.getWidth() / 2 - 8, 8, 8,
					gameScreen.dialogImage.getHeight() - 16, Sprite.TRANS_NONE,
					gameScreen.screenWidth - 8, y, Graphics.TOP
							| Graphics.LEFT);
		}

		g.setClip(0, 0, gameScreen.screenWidth, gameScreen.screenHeight);
		g.setColor(0x000000);

		// One row per font height, starting 6 px into the box.
		for (y = gameScreen.screenHeight - dialogHeight + 6; y < gameScreen.screenHeight - AboutHelpText.fontHeight; y += AboutHelpText.fontHeight) {
			int linelen = 0, charsToShow = 0;

			// Measures before incrementing, so a row takes one more character than first reached
			// screenWidth - 44: with a limit of 84 and charWidth 12, seven characters measure 84
			// and the row takes eight.
			while (linelen < gameScreen.screenWidth - 44) {
				String linetext = lines[dialogIdx].substring(dialogChars,
						dialogChars + charsToShow);
				linelen = linetext.length() * AboutHelpText.charWidth;
				if (dialogChars + charsToShow == lines[dialogIdx].length()) {
					break;
				}
				charsToShow++;
			}

			// The next-page marker is drawn on the bottom row while text remains after it.
			if (y >= gameScreen.screenHeight - 2 * AboutHelpText.fontHeight
					&& dialogChars + charsToShow < lines[dialogIdx].length()) {
				ImageUtils.drawSprite(g, gameScreen.nextImage,
						gameScreen.screenWidth - 14,
						gameScreen.screenHeight - 8, 0, 0, 0,
						gameScreen.nextImage.getWidth() >> 1,
						gameScreen.nextImage.getHeight());
			}

			g.setClip(0, 0, gameScreen.screenWidth,
					gameScreen.screenHeight);
			g.setColor(0x000000);
			g.setFont(AboutHelpText.font);
			g.drawString(lines[dialogIdx].substring(dialogChars, dialogChars
					+ charsToShow), 10, y + 3, Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, gameScreen.screenWidth,
					gameScreen.screenHeight);

			// The portrait is anchored above the box top; e.g. a frame number of 3 shows the
			// fourth quarter of faceImage.
			if (speakerInfo[dialogIdx][0] == 1) {
				g.drawImage(gameScreen.motherImage, 4, gameScreen.screenHeight
						- dialogHeight + 2, Graphics.BOTTOM | Graphics.LEFT);
			} else if (speakerInfo[dialogIdx][0] == 0) {
				h = gameScreen.faceImage.getHeight();
				w = gameScreen.faceImage.getWidth() >> 2;

				ImageUtils.drawSprite(g, gameScreen.faceImage,
						gameScreen.screenWidth - 4 - w,
						gameScreen.screenHeight - dialogHeight + 2 - h, 0, w
								* speakerInfo[dialogIdx][1], 0, w, h);
			}

			dialogChars += charsToShow;
			if (dialogChars == lines[dialogIdx].length()) {
				break;
			}
		}
		charsShown = dialogChars - charOffset;
	}

	/**
	 * Returns false only after moving onto a line listed in breakIndices; otherwise pages forward
	 * by charsShown or starts the next line.
	 */
	public final boolean advance() {
		if ((charOffset + charsShown) == lines[dialogIdx].length()) {
			System.out.println("next dialogIdx ++");
			dialogIdx++;
			// Held at the last line, 25, which breakIndices also lists, so each further pass
			// through its end returns false.
			if (dialogIdx > speakerInfo.length - 1) {
				dialogIdx = speakerInfo.length - 1;
			}
			charOffset = 0;
			for (int i = 0; i < breakIndices.length; i++) {
				if (dialogIdx == breakIndices[i]) {
					return false;
				}
			}
		} else {
			charOffset += charsShown;
		}
		return true;
	}

	/**
	 * charsShown keeps its old value until the next paint.
	 */
	public final void setDialogIndex(int idx) {
		dialogIdx = idx;
		charOffset = 0;

	}
}

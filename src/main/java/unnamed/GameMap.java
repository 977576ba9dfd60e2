/*
 * Loads a level grid of cell bytes from a resource and renders the visible part into a shared
 * 128x128 off-screen image, which paintMap then copies to the screen. The constructor must run
 * first to create that image. loadMap then fills the static cells grid, loads the tile images,
 * picks a background colour by level and renders once with scrollY at -60. After changing scrollX
 * or scrollY, a caller uses refresh to redraw the buffer, and drawItem paints selected cells
 * directly onto another Graphics. The grid and tile state are static, so every instance and the
 * static helpers share the most recently loaded map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The GameMap class is responsible for managing the map of the game.  It loads the
// level data and draws the visible part of the map into an off-screen image.
public final class GameMap {

    /**
     * The buffer and its Graphics are static and shared by all instances; each new GameMap
     * replaces them, and paintMap draws whichever buffer was created last.
     */
    private static Image mapImage          = null;
    private static Graphics mapGraphics    = null;

    /**
     * Grid size in cells, read as signed bytes from the map file; every cell is 20 pixels square,
     * so a 10x12 grid is 200x240 pixels.
     */
    public static byte mapCols             = 0; 
    public static byte mapRows             = 0; 

    /** Map size (pixels) */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    
    /**
     * The column and row from which renderView starts drawing; the row is the one at the bottom of
     * the view, not the top.
     */
    private static byte cameraCol          = 0; 
    private static byte cameraRow          = 0; 
    /**
     * Size of the off-screen view in pixels, set to 128 by the constructor.
     */
    private static int viewWidth           = 0; 
    private static int viewHeight          = 0; 

    /**
     * Scroll position in map pixels; changing it does not alter the buffer until refresh is
     * called.
     */
    public int scrollX                     = 0; 
    public int scrollY                     = 0; 
    /**
     * Pixel remainder of the scroll inside one 20-pixel cell, used to shift every drawn cell left
     * or up.
     */
    private static byte offsetX            = 0; 
    private static byte offsetY            = 0; 
    
    // 2D array to store the map data
    public static byte[][] cells         = null;
    
    // Array to store the different tile images
    private static Image[] tileImages    = null; 

    /**
     * The level number parsed from the map file name; in this class it only selects the background
     * colour.
     */
    private static byte level            = 0;

    /**
     * The colour used to clear the buffer before cells are drawn; levels not listed in loadMap's
     * switch keep the current value, which is 0 on a new instance.
     */
    private int backgroundColor          = 0;
    
    /**
     * Loaded on first use by drawCell and kept for later redraws.
     */
    private Image ladderImage            = null;
    
    public GameMap() {
       
        viewWidth = 128;
        viewHeight = 128;
        // Create an off-screen image for the map
        try {
            mapImage = Image.createImage(viewWidth, viewHeight);
            mapGraphics = mapImage.getGraphics();
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("Map init over");
        }

    }
    
    /**
     * The file holds one byte of width, one byte of height, then width*height cell bytes. The name
     * must be one leading character, then the level digits, then a dot.
     */
    public final void loadMap(String mapFile) {
    	
		DataInputStream stream = null;
		try {
			System.out.println(mapFile);
			stream = new DataInputStream(
					getClass().getResourceAsStream(mapFile));
			
			// Load map dimensions
			mapCols = stream.readByte(); // read map width
			mapRows = stream.readByte(); // read map height

			mapPixelWidth = mapCols * 20;
			mapPixelHeight = mapRows * 20;
			// For example, "/12.map" gives substring(1, 3) = "12" and level 12; a name that does
			// not parse is caught by the general handler below.
			level = Byte.parseByte(mapFile.substring(1, mapFile.indexOf('.')));
			System.out.println("init map :level ="+level);

			// Load map data
			cells = new byte[mapRows][mapCols];

			// Cells are stored row by row: the first mapCols bytes form row 0.
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					cells[row][col] = stream.readByte();
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("error:can't find map " + mapFile);
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception ex) {
			}
		}
		// Tile images are loaded even if reading the grid failed; index 0 stays empty because cell
		// value 0 draws nothing.
		try {
			
			// Load tile images from resources
			tileImages = new Image[6];
			tileImages[1] = ImageUtils.loadImage ("/map-g.png");
			tileImages[2] = ImageUtils.loadImage ("/map-sha.png");
			tileImages[3] = ImageUtils.loadImage ("/map-ice.png");
			tileImages[4] = ImageUtils.loadImage ("/map-n.png");
			tileImages[5] = ImageUtils.loadImage ("/map-s.png");


			 // Background colour by level group: 1-6 and 16-18, 7-10 and 19-20, 11-15 and 21-22.
			 switch(level){
             case 1:
             case 2:
             case 3:
             case 4:
             case 5:
             case 6:
             case 16:
             case 17:
             case 18:
             	this.backgroundColor =0x24835B;
             	break;
             case 7:
             case 8:
             case 9:
             case 10:	
             case 19:
             case 20:
             	this.backgroundColor =0xD0F4FA;
             	break;
             case 11:
             case 12:
             case 13:
             case 14:
             case 15:
             case 21:
             case 22:
             	this.backgroundColor =0xB0A8D0;
             	break;
			 }
			
			System.out.println("load Map Image OK");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	// Initial vertical scroll: renderView then starts at row (-60+120)/20 = 3, so row 3, whose
    	// top is at map y 60, appears at view y 120.
    	scrollY= -60;

		renderView();

	}
    
    // The countCells method returns the number of cells whose value lies between 17 and 35
    public static int countCells(){
        // Counts cells with values 17 to 35, which drawCell leaves undrawn; an empty grid gives 0.
        int count = 0;
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				if (cells[row][col] > 16 && cells[row][col] < 36) {
					count++;
				}
			}
		}
	  return count;
	}
	 
	
	// The releaseTiles method releases the tile images from memory
    public static void releaseTiles(){
    	// After this, loadMap must run again before drawCell or drawItem can draw tile cells.
    	tileImages=null;
    
    }
    
    // The cellAt method returns the value of a cell at a specific row and column in the map
    public static int cellAt(int col, int row) {
    	// Takes the column before the row, although the grid is indexed [row][col]; any position
    	// outside the grid, such as cellAt(mapCols, 0), gives -1.
    	try {
	        if( (row < 0) || (col < 0) || row >= mapRows ||  col >= mapCols)   
	            return -1;
	        return cells[row][col];
	    } catch (Exception ex) {
	    	System.err.println(ex);
	    	System.out.println("getCellValueError" + cells[row][col]);
		}
        return 0;
    }

    // The following methods are used to convert between different coordinate systems
    public final int toViewX(int x) {
        // Converts map x to view x by subtracting the scroll; with scrollX 0 the two are equal.
        return x - scrollX;
    }
    
    public final int toViewY(int y) {
        return  y - scrollY;
    }
    
    public static int toCellColumn(int x) {
        // Divides by the 20-pixel cell size, so 45 gives column 2; negative x returns 0, so -25
        // gives 0 instead of -1.
        if(x > 0)
            return (x / 20);
        else
            return 0;
    }
    
    public static int toCellRow(int y) {
        if(y > 0)
            return (y / 20);
        else
            return 0;
    }
    
    // The drawCell method draws a specific tile on the map based on its type and position
    private final void drawCell(int row, int col, int px, int py) {
        // Positions outside the grid are skipped silently, so renderView can step past the map
        // edges and above row 0.
        if( (row < 0) || (col < 0) || row >= cells.length || col >= cells[row].length)
            return;
        // Every cell is drawn 3 pixels right of its grid position; drawItem applies the same +3.
        px += 3;
        if (cells[row][col] == 0) {
            // empty
            return;
        }
        else if (cells[row][col] < 17 || cells[row][col] == 36) {
		    // cells 14, 15, 16 and 36 are ladder pieces
		    if (cells[row][col] == 16 || cells[row][col] == 15 || cells[row][col] == 14 || cells[row][col] == 36) {

                // Ladder pieces are 31-pixel-wide regions of one image: 14 uses the 22-pixel strip
                // at y 0, 15 and 16 the 20-pixel strip at y 22, and 36 the strip at y 42. Each is
                // moved 3 down and 6 left.
                byte cellType = cells[row][col];
                try{
                	   if(ladderImage==null)
	                   ladderImage = Image.createImage("/ladder.png");
                } catch (java.io.IOException e){
                	e.printStackTrace();
                }
                switch(cellType){
                	case 16:
         				py += 3;
		    			px -= 6;
                      	//								   x 	 y     w   h 
                        mapGraphics.drawRegion(this.ladderImage, 0, 22, 31,	20, Sprite.TRANS_NONE, px, py, 0);
                        break;
                    case 15:
		                py += 3;
		    			px -= 6;
                        mapGraphics.drawRegion(this.ladderImage, 0, 22, 31, 20, Sprite.TRANS_NONE, px, py, 0);
                        break;
                    case 14:
		                py += 3;
		    			px -= 6;
                        mapGraphics.drawRegion(this.ladderImage, 0, 0, 31, 22, Sprite.TRANS_NONE, px, py, 0);
		                break;
                    case 36:
		                py += 3;
		    			px -= 6;
                        mapGraphics.drawRegion(this.ladderImage, 0, 42, 31, 20, Sprite.TRANS_NONE, px, py, 0);
		                break;
                }
                // Returning here keeps ladder cells out of the tile switch below.
                return;

            }
            // each tile image holds four pieces side by side
            switch(cells[row][col]) {
            	
                // Each tile image is cut into four equal-width quarters placed 10 pixels apart.
                // Value 1 draws quarters 0 to 2 from px-11, value 2 quarters 1 and 2 from px-1,
                // and value 3 quarters 2 and 3 from px-1. Values 4-6 and 8-10 repeat this with the
                // second and fourth images.
                case 1:
	                ImageUtils.drawSprite(mapGraphics, tileImages[1], px - 11, py, Graphics.TOP | Graphics.LEFT, (0) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[1], px - 1, py, Graphics.TOP | Graphics.LEFT, (1) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[1], px + 9, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
		            break;
		
                case 2:
                   	ImageUtils.drawSprite(mapGraphics, tileImages[1], px - 1, py, Graphics.TOP | Graphics.LEFT, (1) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
                 	ImageUtils.drawSprite(mapGraphics, tileImages[1], px + 9, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
			        break;
		
                case 3:
                    ImageUtils.drawSprite(mapGraphics, tileImages[1], px - 1, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
		            ImageUtils.drawSprite(mapGraphics, tileImages[1], px + 9, py, Graphics.TOP | Graphics.LEFT, (3) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
		            break;
		
                case 4:
	                ImageUtils.drawSprite(mapGraphics, tileImages[2], px - 11, py, Graphics.TOP | Graphics.LEFT, (0) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[2], px - 1, py, Graphics.TOP | Graphics.LEFT, (1) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[2], px + 9, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
		            break;
		
                case 5:
                   	ImageUtils.drawSprite(mapGraphics, tileImages[2], px - 1, py, Graphics.TOP | Graphics.LEFT, (1) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
                 	ImageUtils.drawSprite(mapGraphics, tileImages[2], px + 9, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
			        break;
		
                case 6:
                    ImageUtils.drawSprite(mapGraphics, tileImages[2], px - 1, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
		            ImageUtils.drawSprite(mapGraphics, tileImages[2], px + 9, py, Graphics.TOP | Graphics.LEFT, (3) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
		            break;
		
                // Value 7 draws the whole third image once, 10 pixels left of px.
                case 7:
                    ImageUtils.drawSprite(mapGraphics, tileImages[3], px - 10, py, Graphics.TOP | Graphics.LEFT, 0, 0, tileImages[3].getWidth(), tileImages[3].getHeight());
		            break;
		
                case 8:
	                ImageUtils.drawSprite(mapGraphics, tileImages[4], px - 11, py, Graphics.TOP | Graphics.LEFT, (0) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[4], px - 1, py, Graphics.TOP | Graphics.LEFT, (1) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[4], px + 9, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
		            break;
		
                case 9:
                   	ImageUtils.drawSprite(mapGraphics, tileImages[4], px - 1, py, Graphics.TOP | Graphics.LEFT, (1) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
                 	ImageUtils.drawSprite(mapGraphics, tileImages[4], px + 9, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
			        break;
		
                case 10:
                    ImageUtils.drawSprite(mapGraphics, tileImages[4], px - 1, py, Graphics.TOP | Graphics.LEFT, (2) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
		            ImageUtils.drawSprite(mapGraphics, tileImages[4], px + 9, py, Graphics.TOP | Graphics.LEFT, (3) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
		            break;
		
                // Values 11 to 13 follow the same pattern with the fifth image, drawn 3 pixels
                // higher.
                case 11:
	                ImageUtils.drawSprite(mapGraphics, tileImages[5], px - 11, py - 3, Graphics.TOP | Graphics.LEFT, (0) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[5], px - 1, py - 3, Graphics.TOP | Graphics.LEFT, (1) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
                   	ImageUtils.drawSprite(mapGraphics, tileImages[5], px + 9, py - 3, Graphics.TOP | Graphics.LEFT, (2) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
		            break;
		
                case 12:
                   	ImageUtils.drawSprite(mapGraphics, tileImages[5], px - 1, py - 3, Graphics.TOP | Graphics.LEFT, (1) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
                 	ImageUtils.drawSprite(mapGraphics, tileImages[5], px + 9, py - 3, Graphics.TOP | Graphics.LEFT, (2) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
			        break;
		
                case 13:
                    ImageUtils.drawSprite(mapGraphics, tileImages[5], px - 1, py - 3, Graphics.TOP | Graphics.LEFT, (2) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
		            ImageUtils.drawSprite(mapGraphics, tileImages[5], px + 9, py - 3, Graphics.TOP | Graphics.LEFT, (3) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
		            break;
	   	   	}
       }
    }
    
    // The renderView method renders the visible portion of the map based on the current scroll position
    private final void renderView() {
        // The view's bottom row is (scrollY+120)/20, and the offsets are the scroll remainders
        // within a cell; with scrollX 0 and scrollY -60 this gives column 0, row 3 and offsets 0.
        final int x = scrollX, y = scrollY;
        cameraCol  =(byte) ( x /20);
        cameraRow  =(byte) ((y+120) /20);
        offsetX    =(byte) (x % 20);
        offsetY    =(byte) (y % 20);
        // The whole buffer is cleared to the background colour first, so cells of value 0 show
        // that colour.
        mapGraphics.setClip(0, 0, viewWidth, viewHeight);    
        mapGraphics.setColor(this.backgroundColor); 
        mapGraphics.fillRect(0, 0, 128, 128);
        // Rows are drawn from the bottom of the view upward, so each upper row paints over the row
        // below it. With offsetY 0, posy runs 128, 108, ..., 8, -12, giving eight rows, each drawn
        // 8 pixels above its posy.
        for(int j = cameraRow, posy = viewHeight - offsetY; posy > -20; j--, posy -= 20) {
            // Columns run left to right while posx is below 128 plus the offset; with offsetX 0
            // that is posx 0 to 120, which is seven columns.
            for(int i = cameraCol, posx = 0; posx < viewWidth + offsetX; posx += 20, i++) {
                drawCell(j, i, posx - offsetX, posy - 8);
            }
        }
       
    }
    
    public final void refresh() {
        // Callers need this after changing scrollX, scrollY or the cells before paintMap will show
        // the change.
        renderView();
    }
    
    public static void  paintMap(Graphics g) {
        // Copies the last rendered buffer to the top-left of g, clipped to 128x128; it does not
        // redraw any cells.
        g.setClip(0, 0, 128, 128);
        g.drawImage(mapImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }
    
    public final void drawItem(Graphics g,int col,int row) {
        // Draws one cell straight onto g at its map position minus the scroll: the first two
        // quarters for values 1, 4, 8 and 11, the whole image for 7, and nothing for other values.
        // The col and row arguments must lie inside the grid.
        final int   posx = (col * 20) - scrollX+3,
                    posy = (row * 20) - scrollY;
        if (cells[row][col] == 0) {
            // empty
        } else if (cells[row][col] < 17 || cells[row][col] == 36) {
            switch(cells[row][col]) {
			case 1:
				ImageUtils.drawSprite(g, tileImages[1], posx - 11, posy, Graphics.TOP | Graphics.LEFT, (0) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
				ImageUtils.drawSprite(g, tileImages[1], posx - 1, posy, Graphics.TOP | Graphics.LEFT, (1) * tileImages[1].getWidth() / 4, 0, tileImages[1].getWidth() / 4, tileImages[1].getHeight());
				break;
			case 4:
		    	ImageUtils.drawSprite(g, tileImages[2], posx - 11, posy, Graphics.TOP | Graphics.LEFT, (0) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
				ImageUtils.drawSprite(g, tileImages[2], posx - 1, posy, Graphics.TOP | Graphics.LEFT, (1) * tileImages[2].getWidth() / 4, 0, tileImages[2].getWidth() / 4, tileImages[2].getHeight());
				break;  
						
			case 7:
				ImageUtils.drawSprite(g, tileImages[3], posx - 10, posy, Graphics.TOP | Graphics.LEFT, 0, 0, tileImages[3].getWidth(), tileImages[3].getHeight());
				break;
			case 8:
				ImageUtils.drawSprite(g, tileImages[4], posx - 11, posy, Graphics.TOP | Graphics.LEFT, (0) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
				ImageUtils.drawSprite(g, tileImages[4], posx - 1, posy, Graphics.TOP | Graphics.LEFT, (1) * tileImages[4].getWidth() / 4, 0, tileImages[4].getWidth() / 4, tileImages[4].getHeight());
				break;
			case 11:
				ImageUtils.drawSprite(g, tileImages[5], posx - 11, posy - 3, Graphics.TOP | Graphics.LEFT, (0) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
				ImageUtils.drawSprite(g, tileImages[5], posx - 1, posy - 3, Graphics.TOP | Graphics.LEFT, (1) * tileImages[5].getWidth() / 4, 0, tileImages[5].getWidth() / 4, tileImages[5].getHeight());
				break;
	   }
	   	
        }
    }

}

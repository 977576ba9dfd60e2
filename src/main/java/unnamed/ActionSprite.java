package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The ActionSprite class represents a sprite with various actions and animations.
// It is responsible for managing the sprite's frames, actions, and image data.
public final class ActionSprite{

    private int version                      = 1;

    private int partCount, spanCount,
                frameCount, actionCount,
                pointCount ;                                	// Counts read from the action data

    private Image image                      = null;            // The only image
    private short partRects[]              = null,       // Draw parts{x,y,w,h}
                            frameDrawData[][]  = null;      // Draw spans {part,mode,x,y}
    private int actionRects[][]            = null;
    private byte partFlags[]                = null,
                            partModes[]             = null,  	        // Draw part transforming
                            actionData[][]           = null;  // Action points
                            
    /** Construct an empty sprite */
    public ActionSprite() {
    }
    // The constructor takes a resource name for the action data and an image name for the sprite image.
    // It reads the action data from the resource and creates the image.
    public ActionSprite(String resourceName, String imageName) {
	  	InputStream actIs = null;
	  	try{
	  		actIs = this.getClass().getResourceAsStream(resourceName);
            DataInputStream actDis = new DataInputStream(actIs);            
	  		readData(actDis);
	  		image =  Image.createImage(imageName);
            image.getWidth();
            image.getHeight();
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  		System.out.print("create action error "+ e);
	  	} finally {
	  		try {
	  			if (actIs != null) {
	  				actIs.close();
	  			}
	  		} catch (IOException e) {
	  		}
	  	}
    }

    // The readData method reads the action data from the provided input stream.
    // It populates the internal data structures of the ActionSprite class.
    private int readData(DataInputStream pak) throws IOException{
		int dataLen = 0;
		// sys attr;
		version = pak.read();
		pak.read();
		dataLen += 2;
		if (version == 2) {
			// img part region
			partCount = pak.readUnsignedShort();
			dataLen += 2;
			// Four shorts per part, {x, y, w, h}, so part i starts at index i*4.
			partRects = new short [partCount << 2]; // {x, y, w, h}
			for (int i = 0; i < partCount; i ++) {
	            for (int j = 0; j < 4; j++) {
                    partRects[ (i << 2) + j] = (short) pak.readUnsignedShort();
    				dataLen += 2;
                }
			}
			// frame num
			frameCount = pak.readUnsignedShort();
			dataLen += 2;
			// Each frame has four flag bytes and four mode bytes, indexed frame*4 + j.
			partFlags = new byte[frameCount << 2];
			partModes = new byte[frameCount << 2];
			// ==============frame================
			frameDrawData = new short [frameCount][];
			for (int i = 0; i < frameCount; i ++) {
			    // read trans per frame
                for (int j = 0; j < 4; j++) {
                	partFlags[(i << 2) + j] = (byte) pak.read();
                	dataLen ++;
                }
                int partModeType = pak.read();
                dataLen ++;
                // With mode type 0 all four modes are 0 and no bytes are read. Any type other than
                // 0 or 1 reads nothing, and the entries keep the array default of 0.
                if (partModeType == 0) {
                    for (int j = 0; j < 4; j++) {
                    	partModes[(i << 2) + j] = 0;
                    }
                } else if (partModeType == 1) {
    				for (int j = 0; j < 4; j++) {
    					partModes[(i << 2) + j] = (byte) pak.read();
    					dataLen++;
    				}
    			}
				spanCount = pak.readUnsignedShort();
				dataLen += 2;
				// Each span is {part, mode, dx, dy}. dx and dy are signed shorts giving an offset
				// from the draw position.
				frameDrawData[i] = new short[spanCount << 2];
				for (int j = 0; j < spanCount; j++) {
					for (int k = 0; k < 4; k++) {
						frameDrawData[i][(j << 2) + k] = pak.readShort();
						dataLen += 2;
					}
				}
			}
			// ==============frame================
			actionCount = pak.readShort();
			dataLen += 2;
			actionRects = new int[actionCount][4];
			actionData = new byte[actionCount][];
            for(int i = 0; i < actionCount; i++) {
                int isAct = pak.read();
                dataLen ++;
                // The rectangle is read only when the flag is 1. Otherwise the action's rect stays
                // all zeros.
                if(isAct == 1) {
                    for (int j = 0; j < 4; j++) {
                        actionRects[i][j] = pak.readInt();
                        dataLen += 4;
                    }
                }
                pointCount = pak.readShort();
                dataLen += 2;
                actionData[i] = new byte[pointCount << 1];
                for (int j = 0; j < pointCount; j++) {
					// Each point keeps only the low byte of its two shorts, so values above 127
					// wrap negative.
					actionData[i][(j << 1)] = (byte) pak.readShort();
					dataLen += 2;
					actionData[i][(j << 1) + 1] = (byte) pak.readShort();
					dataLen += 2;
				}
            }
		}
		return dataLen;
	}

    /**
     * Returns -2 for an invalid action and -1 for an out-of-range point, so valid values must
     * never be these.
     */
    public final byte getActionByte(int index, int frame) {
        if(index < 0 ||index >= actionCount) {
            return -2;
        }
        // The array holds two bytes per point, so the point count is length/2.
        if(frame < 0 || frame >= actionData[index].length >> 1) {
            return -1;
        }
        return actionData[index][frame << 1];
    }

    // The drawFrame method draws a single frame of the sprite on the screen.
    // It takes the screen position x and y coordinates and the frame index as parameters.
    public final void drawFrame(Graphics g, int x, int y, int frame){
	    try{
            final short rects[] = frameDrawData[frame];
	        for(int idx=0; idx<rects.length; idx+=4) 
	        {
	            // Get drawing portal and part
	            final int idxImgRge= (rects[idx] & 0xffff) << 2,
                          drawMode  = (rects[idx + 1] & 0xffff),
	                      imgRgeX  = partRects[idxImgRge] & 0xffff,
	                      imgRgeY  = partRects[idxImgRge + 1] & 0xffff,
	                      imgRgeW  = partRects[idxImgRge + 2] & 0xffff,
	                      imgRgeH  = partRects[idxImgRge + 3] & 0xffff;
	            // Compute delta from center
	            final int pdx = frameDrawData[frame][idx+2],
	                      pdy = frameDrawData[frame][idx+3];
	            
                // Mode 0 draws as-is. Mode 1 draws mirrored, with the part placed to the left of
                // dx (it ends at x+dx). Other modes draw nothing.
                switch(drawMode) {
                    case 0 : 
		                // The clip limits drawing to this part's rectangle, so the whole sheet can
		                // be drawn offset without bleeding. The caller's clip is left changed
		                // afterwards.
		                g.setClip(pdx + x, pdy + y, imgRgeW, imgRgeH);
                    	g.drawImage(image, pdx + x - imgRgeX, pdy + y - imgRgeY,
                                        Graphics.TOP | Graphics.LEFT);
                    	break;
                    case 1 : 
		                g.setClip(pdx + x-imgRgeW, pdy + y, imgRgeW, imgRgeH);
                    	g.drawRegion(image, imgRgeX,  imgRgeY, imgRgeW, imgRgeH,
                                Sprite.TRANS_MIRROR, pdx + x-imgRgeW, pdy + y,
                                Graphics.TOP | Graphics.LEFT);
                    	break;
                }
                
	        }
	    }catch(Exception e){
	        System.out.println("draw action img error:"+e+";frameIndex="+frame);
	    }
    }

}

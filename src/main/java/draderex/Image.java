/*
 * Turns raw camera preview frames into rotated bitmaps and can save them as JPEG files.
 * initilizateBitmapList converts each Preview's data through YuvImage into JPEG bytes, decodes and
 * rotates them, and scales oversized frames, appending each result to the instance's bitmapList,
 * which writeBitmapToFile later reads. maxImageSize is static and set only inside
 * initilizateBitmapList, so scaleDown depends on that call having run first.
 */
package draderex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Image implements Serializable {

	private static final long serialVersionUID = 1L;
	static float maxImageSize;

	/**
	 * Grows across calls, because each initilizateBitmapList call appends to it rather than
	 * replacing it.
	 */
	ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public Image() {
	}

	public ArrayList<Bitmap> initilizateBitmapList(ArrayList<Preview> frames, int rotation) {
		maxImageSize = 640;
		for (int i = 0; i < frames.size(); i++) {
			ByteArrayOutputStream out;
			byte[] data = frames.get(i).data;

			int width = frames.get(i).wight;
			int height = frames.get(i).height;
			int format = frames.get(i).format;

			YuvImage yuvImage = new YuvImage(data, format, width, height, null);

			out = new ByteArrayOutputStream();
			yuvImage.compressToJpeg(new Rect (0, 0, yuvImage.getWidth(),
					yuvImage.getHeight()), 90, out);
			byte[] imageBytes = out.toByteArray();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Matrix m = new Matrix();
			m.postRotate(rotation);

			Bitmap bitmap = BitmapFactory.decodeByteArray( imageBytes, 0, imageBytes.length, opt );
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);

			// The check uses the unrotated preview size, so any frame with a width or height over
			// 640 is scaled.
			if (height > maxImageSize
					|| width > maxImageSize) {
					bitmap = scaleDown(bitmap, true);
			}
			bitmapList.add(bitmap);
		}

		return bitmapList;
	}

	 public static Bitmap scaleDown(Bitmap realImage, boolean filter) {
		 // Taking the smaller ratio keeps the aspect ratio. For example, 1280x720 gives min(0.5,
		 // 0.889) = 0.5, so the result is 640x360.
		 float ratio = Math.min(
					 maxImageSize / realImage.getWidth(),
					 maxImageSize / realImage.getHeight());
		 int width = Math.round(ratio * realImage.getWidth());
		 int height = Math.round(ratio * realImage.getHeight());

		 Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
				 height, filter);
		 return newBitmap;
	 }

	 public void writeBitmapToFile() {
		 for(int i = 0; i < bitmapList.size(); i++)
			 try {
				 // Frames go to a Create_gif folder at the external storage root, which mkdir
				 // creates if it is absent. A failed write is printed and the loop goes on.
				 File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Create_gif");
				 dir.mkdir();
				 // File names come from the current time in milliseconds and the frame number.
				 File fle = new File(dir, "out" + System.currentTimeMillis() + String.format("_%02d", i) + ".jpg");
				 FileOutputStream out = new FileOutputStream(fle);
				 bitmapList.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
				 out.close();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
	 }
	}

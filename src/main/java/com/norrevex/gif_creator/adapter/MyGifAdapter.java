/*
 * Lists the .gif files saved in the app's gifs directory, newest first, with one row per file
 * showing a still preview, its date and its size in megabytes. init rebuilds the shared files list
 * and getView reads it by position, so changes on disk appear only after update re-runs init and
 * notifies the list. A tap opens a gif, and each row's options menu can open, share, copy a link,
 * edit or delete it. Edit decodes the gif on a worker thread into JPEG frames and then starts the
 * picture-based creator. With two or more gifs, init also posts a rating prompt.
 */
package com.norrevex.gif_creator.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevex.gif_creator.App;
import com.norrevex.gif_creator.CreateGifUsingPicturesActivity;
import com.norrevex.gif_creator.MyGifActivityOne;
import com.norrevex.gif_creator.R;
import com.norrevex.gif_creator.utils.DateUtils;
import com.norrevex.gif_creator.utils.ShareUtils;
import com.norrevex.gif_creator.utils.UtilFiles;

import draderex.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyGifAdapter extends BaseAdapter {



    /**
     * Rebuilt by each init and sorted newest first; getView, the row click and the menu all look
     * files up by row position in this list.
     */
    List<File> files = new ArrayList<>();
    /**
     * An Activity rather than a plain Context, because the rows start activities for a result and
     * show dialogs.
     */
    private Activity mContext;
    int id;
    /**
     * init posts the rating dialog through this handler, so it needs to run on the UI thread.
     */
    Handler h;

    /**
     * The fields are assigned before init runs, because init reads the directory and may post
     * through h right away.
     */
    public MyGifAdapter(Activity activity, int id, Handler h) {
        this.mContext = activity;
        this.id = id;
        this.h = h;
        init();
    }

    /**
     * Creates the gifs directory if it is missing, so listing it does not fail on first use.
     */
    public void init() {
        File dir = App.getMyGifsDirectory();
        if (!dir.exists()) {
        	dir.mkdirs();
        }
        try {
            FilenameFilter fileNameFilter = new FilenameFilter() {

                // The match is case-sensitive, so a file named "a.GIF" is left out.
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".gif"))
                        return true;
                    return false;
                }
            };
            // If listing throws, for example because listFiles gives null, this assignment is
            // skipped and files keeps its previous contents, which start as an empty list.
            files = Arrays.asList(dir.listFiles(fileNameFilter));
        } catch (Throwable e) {
            if (files == null)
                files = new ArrayList<>();
            e.printStackTrace();
        }
        // newest first
        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                // Comparing rhs to lhs reverses the usual order: if lhs was modified at 200 and
                // rhs at 100, the call compares 100 with 200, gets a negative value, and puts lhs,
                // the newer file, first.
                return Long.valueOf(rhs.lastModified()).compareTo(
                        lhs.lastModified());
            }
        });

        // Checked on every init, including the one that update runs after a delete, so the prompt
        // can come back until the preference is cleared.
        if (files.size() >= 2) {
            h.post(new Runnable() {

                @Override
                public void run() {
                    final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The default is true, so the prompt keeps appearing until one of its buttons
                    // stores false.
                    if (sPref.getBoolean("show_dialog_star", true)) {

                        AlertDialog.Builder alBuilder = new AlertDialog.Builder(
                                mContext);
                        alBuilder
                                .setTitle(
                                        mContext.getString(R.string.Rate_title))
                                .setMessage(
                                        mContext.getString(R.string.Rate_this_application))
                                .setNegativeButton(
                                        mContext.getString(R.string.Never),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Never saves false so the prompt is not shown
                                                // again.
                                                SharedPreferences.Editor ed = sPref.edit();
                                                ed.putBoolean("show_dialog_star", false);
                                                ed.commit();
                                            }
                                        })
                                .setNeutralButton(
                                        mContext.getString(R.string.Later),
                                        null)
                                .setPositiveButton(
                                        mContext.getString(R.string.Rate),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Rate also saves false before opening the rating
                                                // address with ACTION_VIEW.
                                                SharedPreferences.Editor ed = sPref.edit();
                                                ed.putBoolean("show_dialog_star", false);
                                                ed.commit();
                                                Intent i = new Intent(
                                                        Intent.ACTION_VIEW);
                                                i.setData(Uri
                                                        .parse(mContext.getString(R.string.rate_url)));
                                                mContext.startActivity(i);

                                            }
                                        });
	                    AlertDialog ad = alBuilder.create();
	                    ad.show();
	                }
	            }
	        });
        }
    }

    /**
     * Re-reads the directory and tells the list to redraw; the delete action calls this after
     * removing a file.
     */
    public void update() {
        init();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    	public View getView(final int position, View view, ViewGroup parent) {
    		// A fresh row is inflated on every call and the recycled view is not reused.
    		View v = LayoutInflater.from(mContext).inflate(R.layout.my_gif, null);
    		ImageView popUpImageView = (ImageView) v.findViewById(R.id.iv_options);
    		// BitmapFactory decodes a GIF as a single still image, which serves as the preview.
    		Bitmap bm = BitmapFactory.decodeFile(files.get(position).toString());
    		ImageView gif = (ImageView) v.findViewById(R.id.iv_my_gif_gif);
    		TextView size = (TextView) v.findViewById(R.id.tv_my_gif_info_size);
    		TextView date = (TextView) v.findViewById(R.id.tv_my_gif_info_date);
    		gif.setImageBitmap(bm);
            File f = new File(files.get(position).toString());
            date.setText(DateUtils.DATE_FORMAT.format(f.lastModified()));
    		// getSize gives the size as a megabyte figure with up to two decimals, and this line
    		// appends the unit.
    		size.setText(getSize(files.get(position))+" MB");

    		v.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				Intent firstIntent =  new Intent(mContext, MyGifActivityOne.class);
    				// Only the absolute path travels in the "file" extra, under request code 1,
    				// which the menu's open and edit actions also use.
    				firstIntent.putExtra("file", files.get(position).getAbsolutePath());
    				mContext.startActivityForResult(firstIntent, 1); 				
    			}
    		});
    		popUpImageView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    	            PopupMenu menu = new PopupMenu(mContext, arg0);
    	            Menu my = menu.getMenu();
    	            List<String> arrayL=new ArrayList<String>();
    	            arrayL.add(mContext.getResources().getString(R.string.open));
    	            arrayL.add(mContext.getResources().getString(R.string.share));
    	            arrayL.add(mContext.getResources().getString(R.string.get_url));
                    arrayL.add(mContext.getResources().getString(R.string.Edit));
    	            arrayL.add(mContext.getResources().getString(R.string.delete));
    	            
    	            for (int i=0; i<arrayL.size(); i++) {
    	            	// Each item's id is its index, 0 to 4, and the switch below relies on
    	            	// these ids, so reordering arrayL changes which action each label runs.
    	            	my.add(i, i, 0, arrayL.get(i));
    	            }
    	            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    					
    					@Override
    					public boolean onMenuItemClick(MenuItem item) {
    						final File file = new File(files.get(position).getAbsolutePath());
    						Intent intent;
    						switch (item.getItemId()) {
							case 0:
								intent =  new Intent(mContext, MyGifActivityOne.class);
								intent.putExtra("file", file.getAbsolutePath());
								mContext.startActivityForResult(intent, 1);	
								break;
							case 1:
								String[] myArray = new String[] {
										mContext.getResources().getString(R.string.share_gif_file),
										mContext.getResources().getString(R.string.share_url_to_gif_file)
									
								};
								final AlertDialog.Builder chooseDialog=new AlertDialog.Builder(mContext)
				         		.setTitle(mContext.getResources().getString(R.string.choose_method))
				         		.setItems(myArray, new DialogInterface.OnClickListener () {
				         		    public void onClick(DialogInterface dailog, int which) {
				         				// The second choice, index 1, shares a link; any other
				         				// choice shares the gif file itself.
				         				if (which==1)
				         					ShareUtils.shareUrl(mContext, file);
				         				else ShareUtils.shareGif(mContext, file);
				         		}
				         	});
				         	chooseDialog .create().show();
				         	break;
							case 2:
								ShareUtils.copyUrlToClipboard(mContext, file);
								break;
				         	case 3:
                                // split the gif into jpeg frames and open them in the editor
                                final ProgressDialog pd = new ProgressDialog(mContext);
                                // Created on the UI thread inside the click handler, so posts from
                                // the worker thread run back on the UI thread.
                                final Handler hn = new Handler();
                                pd.setMessage(mContext.getResources().getString(R.string.processing));
                                pd.show();
                                // Decoding and writing the frames happens off the UI thread while
                                // the progress dialog stays up.
                                new Thread(new Runnable () {
                                    public void run() {
                                        // Any earlier content of the temp folder is deleted first,
                                        // so the folder ends up holding only this gif's frames.
                                        File outputFile = new File(mContext.getExternalCacheDir().getAbsolutePath()+mContext.getResources().getString(R.string.folder_temp_for_create));
                                        if(outputFile.exists()){
                                            UtilFiles.deleteDirectory(outputFile);
                                        }
                                        outputFile.mkdirs();
                                        GifDecoder decoder = new GifDecoder();
                                        try {
                                            // The whole gif is loaded into memory before decoding.
                                            decoder.read(read(file));
                                        } catch (IOException e) {
                                            // A gif that cannot be read closes the dialog and
                                            // opens no editor.
                                            hn.post(new Runnable() {
                                                public void run() {
                                                    pd.dismiss();
                                                }
                                            });
                                            return;
                                        }
                                        // The first frame's delay is used for every frame; for
                                        // example 10 frames with a delay of 100 give a time of
                                        // 1000.
                                        final int delay = decoder.getDelay(0);
                                        final int frameCount = decoder.getFrameCount();
                                        for(int i=0;i<frameCount;i++){
                                            decoder.advance();
                                            // The frame number keeps names apart and in order.
                                            File file = new File(outputFile, System.currentTimeMillis() + String.format("_%03d", i) + ".jpg");
                                            Bitmap bitmap = decoder.getNextFrame();
                                            try {
                                                FileOutputStream out = new FileOutputStream(file);
                                                // Each frame is written at full JPEG quality; a
                                                // frame that fails to write is only logged and the
                                                // loop continues, so the folder may hold fewer
                                                // frames than frameCount.
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                out.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The height and width are read from the decoder after the
                                        // loop and sent on as "width x height", for example
                                        // "320x240".
                                        final int height = decoder.getNextFrame().getHeight();
                                        final int width = decoder.getNextFrame().getWidth();
                                        hn.post(new Runnable() {
                                            public void run()
                                            {
                                                pd.dismiss();
                                                Intent myintent = new Intent(mContext, CreateGifUsingPicturesActivity.class);
                                                // degrees is 0 because the frames are not rotated,
                                                // and the two flags open the creator in edit mode
                                                // for pictures.
                                                myintent.putExtra("degrees", 0);
                                                myintent.putExtra("time", delay*frameCount);
                                                myintent.putExtra("delay", delay);
                                                myintent.putExtra("resolution", width+"x"+height);
                                                myintent.putExtra("gif_from_pictures", true);
                                                myintent.putExtra("edit", true);
                                                mContext.startActivityForResult(myintent, 1);
                                            }

                                        });
                                    }
                                }).start();
								break;
							case 4:
				               	// Deletion asks for confirmation first; only yes removes the file
				               	// and refreshes the list through update.
				               	final AlertDialog.Builder alBuilder = new AlertDialog.Builder(mContext);
								alBuilder
								.setTitle(mContext.getResources().getString(R.string.confirm_delete))
								.setMessage(mContext.getResources().getString(R.string.realy_delete_______))
								.setPositiveButton(mContext.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
									
										@Override
										public void onClick(DialogInterface dialog, int which) {				
					                       file.delete();
									        update();			
										}
								})
								.setNegativeButton(mContext.getResources().getString(android.R.string.no), null);
								AlertDialog ad = alBuilder.create();
				               	ad.show();
								break;
							default:
								break;
							}
    						
    						return false;
    					}
    				});
    	            
    	            menu.show();
    			}
    		});
    		return v;
    	}
    /**
     * Divides the byte count by 1048576, which is 2 to the 20th, and formats the result in the
     * default locale with at most two decimals: 1572864 bytes gives 1.5, and 1000000 gives 0.95.
     */
    public String getSize(File file) {
            long size = file.length();
            String sizeString = "";
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(2);
            sizeString = formatter.format(size /1048576.0);
            return sizeString;
        }

    /**
     * Reads the whole file into memory in 4096-byte chunks; an error while opening or reading
     * passes to the caller as an IOException.
     */
    public byte[] read(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed in finally even when reading fails, and errors from close
            // are ignored.
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return ous.toByteArray();
    }
}

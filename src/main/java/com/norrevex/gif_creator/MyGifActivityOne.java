package com.norrevex.gif_creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.gif_creator.api.AsyncTaskUploadGif;
import com.norrevex.gif_creator.api.GifApiCallback;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.response.GifResponse;
import com.norrevex.gif_creator.api.response.RemoveResponse;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.utils.DateUtils;
import com.norrevex.gif_creator.utils.ShareUtils;
import com.norrevex.gif_creator.utils.UtilFiles;
import com.norrevex.gif_creator.utils.UtilView;

import draderex.GifDecoder;
import draderex.GifDecoderView;

import interfaces.OnTaskCompletedReturnUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * 
 * @description Деятельность посмотра и редактирования гифки
 */

public class MyGifActivityOne extends AppCompatActivity {
	/**
	 * Holds this activity so the anonymous listeners and callbacks below can use it as a Context;
	 * it is set at the start of onCreate, before loadGif reads it.
	 */
	Activity activity;
	GifDecoderView gifView;
	FrameLayout frame;
	// файл просматриваемой гифки
	File file;
	int id;
	Button btnGetUrl;
	Button btnPublish;
	// флаг отображающий опубликована ли гифка. уточняется после ответа сервера
	boolean flagPublished = true;
	// кнопки удаления и шеринга
	View btnDelete, btnShare;
	ViewSwitcher viewSwitcherLoadGif;
	/**
	 * The raw path from the starting intent, kept so the full-screen viewer can be opened with the
	 * same "file" extra.
	 */
	String fileString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gif_activity_one_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;
		viewSwitcherLoadGif = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		btnDelete = findViewById(R.id.btn_my_gif_one_delete);
		btnShare = findViewById(R.id.btn_my_gif_one_share);
		btnGetUrl = (Button) findViewById(R.id.btn_my_gif_one_get_url);
		btnPublish = (Button) findViewById(R.id.btn_my_gif_one_publish);
		// The starting intent must carry a "file" extra with the gif's path; getExtras() returns
		// null when the intent has no extras at all.
		fileString = getIntent().getExtras().getString("file");
		file = new File(fileString);
		setTitle("Gif: " + file.getName());
		loadGif(file);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to -1 when no "id" has been stored in the default preferences.
		id = preferences.getInt("id", -1);
		final Handler handler = new Handler();
		
		// проверяем опубликована гифка на сервере или нет
		btnPublish.setEnabled(false);
		// The lookup sends only the file name, so a gif on the server counts as this one when the
		// names match.
		App.getGifApi().findGif(new FindGifRequest(null, file.getName())).enqueue(new GifApiCallback<GifResponse>(activity, false, ResultCodeType.Ok, ResultCodeType.NotFound) {
			@Override
			public void processComplete(GifResponse result) {
				// Only an Ok result code means the server found the gif; any other code that
				// reaches here, such as NotFound, leaves the gif marked unpublished.
				boolean flag = ResultCodeType.Ok.name().equals(result.getResponseInfo().getResultCode());
				// включаем кнопку и ставим нужную надпись в зависимости от флага
				btnPublish.setEnabled(true);
				if(flag) { 
					btnPublish.setText(R.string.Delete_from_server);
					// флаг публикации ставиться
					flagPublished = true;
				}
				else {
					btnPublish.setText(R.string.give_to_the_world);
					flagPublished = false;
				}
			}
		});
	}

	// загрузка гифки на экран
	public void loadGif(File file) {
		// Fills the info labels, starts decoding in the background, and wires one shared click
		// listener to the frame and all four buttons.
		frame = (FrameLayout) findViewById(R.id.frame_my_gif1);
		gifView = new GifDecoderView(this);

		TextView tvSize = (TextView) findViewById(R.id.tv_size11);
		TextView tvName = (TextView) findViewById(R.id.tv_name1);
		TextView tvDate = (TextView) findViewById(R.id.tv_date_create1);
		// Example: a 3,145,728-byte file gives "3" from getSize, so the label reads "<size>: 3
		// MB".
		tvSize.setText(activity.getResources().getString(R.string.size) + ": " + getSize(file) + " MB");
		tvName.setText(getString(R.string.name) + ": " + file.getName());
		tvDate.setText(activity.getResources().getString(R.string.created) + ": " + DateUtils.DATE_TIME_FORMAT.format(file.lastModified()));

		final Handler handler = new Handler();

		// Reading and decoding the file runs off the main thread; the view changes are posted back
		// through the handler, which was created on the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					gifView.setBytes(read(file));

					// показываем первый кадр
					gifView.showFirstFrame();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// запускаем анимацию в цикле
				gifView.startAnimation();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Switches from the loading view to the gif and then sizes the gif view to
						// the window.
						viewSwitcherLoadGif.showNext();
						UtilView.calcGifSize(viewSwitcherLoadGif, gifView, getWindow());
					}
				});
			}
		});
		thread.start();

		// The decoder view is attached at once, before the background thread has handed it any
		// bytes.
		frame.addView(gifView);

		// A single listener serves every clickable view here; it picks the action from the clicked
		// view's id.
		View.OnClickListener onCl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.frame_my_gif1:
					// открытие во весь экран
					Intent intent5 = new Intent(getApplicationContext(), FullScreenGifViewer.class);
					intent5.putExtra("file", fileString);
					startActivity(intent5);
					break;

				case R.id.btn_my_gif_one_share:
					// запрашиваем способ шаринга файла или ссылки (только для
					// опубликованных)
					String[] items = { activity.getResources().getString(R.string.share_gif_file), activity.getResources().getString(R.string.share_url_to_gif_file) };
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getResources().getString(R.string.choose_method));
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Index 1 is the second entry of items, the URL option; index 0 shares
							// the file itself.
							if (item == 1) {// делимся ссылкой
								// если не опубликована
								if (!flagPublished) {
									// проводим проверку еще раз перед публикацией
									// и коментируем надпись
									AlertDialog.Builder dialogPublish = new AlertDialog.Builder(activity);
									dialogPublish.setTitle(activity.getResources().getString(R.string.confirm_publish));
									dialogPublish.setMessage(activity.getResources().getString(R.string.you_gif_will_be_avalable_to_other_users));

									dialogPublish.setPositiveButton(activity.getResources().getString(R.string.continue_), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											OnTaskCompletedReturnUrl onTaskCompl = new OnTaskCompletedReturnUrl() {

												@Override
												public void onTaskCompleted(String url) {
													// делимся ссылкой
													ShareUtils.shareUrl(activity, url, file.getName());
													// The upload can finish with a null or empty URL;
													// the button text and flag change only when a
													// non-empty URL comes back, so a failed upload
													// leaves the gif unpublished.
													if (url != null && url.length() > 0) {
														btnPublish.setText(R.string.Delete_from_server);
														flagPublished = true;
													}
												}
											};
											AsyncTaskUploadGif publish = new AsyncTaskUploadGif(activity, file, onTaskCompl);
											publish.execute();
										}
									});
									dialogPublish.setNegativeButton(activity.getResources().getString(android.R.string.cancel), null);
									dialogPublish.show();

								} else {
									// Already published, so the URL is shared from the file
									// without uploading again.
									ShareUtils.shareUrl(activity, file);
								}
							} else {
								ShareUtils.shareGif(activity, file);
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
					break;

				case R.id.btn_my_gif_one_delete:
					// удаляем гифку и закрываем вью
					AlertDialog.Builder dialogDelete = new AlertDialog.Builder(v.getContext());
					dialogDelete.setTitle(activity.getResources().getString(R.string.confirm_delete));
					dialogDelete.setMessage(MyGifActivityOne.this.getString(R.string.realy_delete_______));
					dialogDelete.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// закрываем показ гифки, т.к. иначе невозможно
							// удалить, файл используется
							gifView.stopAnimation();
							// The activity returns RESULT_OK with "reload" set to true, which
							// tells the screen that started it that its list has changed.
							file.delete();
							Intent resultIntent = new Intent();
							resultIntent.putExtra("reload", true);
							setResult(Activity.RESULT_OK, resultIntent);
							finish();
						}
					});

					dialogDelete.setNegativeButton(getString(android.R.string.no), null);
					dialogDelete.show();
					break;
				case R.id.btn_my_gif_one_get_url:
					// When the gif is published, the URL goes straight to the clipboard; otherwise
					// the user must first confirm publishing, and the URL comes from the upload
					// callback.
					if (flagPublished) {
						ShareUtils.copyUrlToClipboard(activity, file);
					} else {// проводим проверку еще раз перед публикацией и
							// коментируем надпись
						AlertDialog.Builder dialogPublish = new AlertDialog.Builder(activity);
						dialogPublish.setTitle(activity.getResources().getString(R.string.confirm_publish));
						dialogPublish.setMessage(activity.getResources().getString(R.string.you_gif_will_be_avalable_to_other_users));

						dialogPublish.setPositiveButton(activity.getResources().getString(R.string.continue_), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								OnTaskCompletedReturnUrl onTaskCompl = new OnTaskCompletedReturnUrl() {
									@Override
									public void onTaskCompleted(String url) {
										// копируем в буфер обмена
										ShareUtils.copyUrlToClipboard(activity, url, file.getName(), true);
										// As in the share flow, only a non-empty URL marks the gif
										// as published.
										if (url != null && url.length() > 0) {
											btnPublish.setText(R.string.Delete_from_server);
											flagPublished = true;
										}
									}
								};
								AsyncTaskUploadGif publish = new AsyncTaskUploadGif(activity, file, onTaskCompl);
								publish.execute();
							}
						});
						dialogPublish.setNegativeButton(activity.getResources().getString(android.R.string.cancel), null);
						dialogPublish.show();
					}
					break;

				case R.id.btn_my_gif_one_publish:
					// The same button publishes or removes, depending on flagPublished: for
					// example, after the lookup found the gif, the label reads Delete_from_server
					// and a tap sends the remove request.
					if (!flagPublished) {
						// опубликовываем файл и пишем результат, его проверяем
						// послее закачки. в коллбэке автоматически будет
						// скопирован урл
						OnTaskCompletedReturnUrl onTaskCompl = new OnTaskCompletedReturnUrl() {
							@Override
							public void onTaskCompleted(String url) {
								// сразу копируем урл.
								ShareUtils.copyUrlToClipboard(activity, url, file.getName(), false);
								// On a non-empty URL the button flips to removal and a toast
								// confirms the publication; on an empty or null URL the state is
								// left as it was.
								if (url != null && url.length() > 0) {
									btnPublish.setText(R.string.Delete_from_server);
									flagPublished = true;
									Toast.makeText(getApplicationContext(), getString(R.string.gif_is_published), Toast.LENGTH_LONG).show();
								}
							}
						};
						AsyncTaskUploadGif publish = new AsyncTaskUploadGif(activity, file, onTaskCompl);
						publish.execute();
					} else {// удаляем гифку с сервера
						// The remove request carries a Gif with only its name set, matching the
						// name-based lookup in onCreate.
						Gif g = new Gif();
						g.setName(file.getName());
						App.getGifApi().removeGifs(new ModifyGifsRequest(Arrays.asList(g))).enqueue(new GifApiCallback<RemoveResponse>(activity, true) {
							@Override
							public void processComplete(RemoveResponse result) {
								// Reached only when the remove request succeeds, which switches
								// the button back to publishing.
								btnPublish.setText(R.string.give_to_the_world);
								flagPublished = false;
							}
						});
					}
					break;
				default:
					break;
				}
			}
		};
		btnDelete.setOnClickListener(onCl);
		btnShare.setOnClickListener(onCl);
		btnGetUrl.setOnClickListener(onCl);
		btnPublish.setOnClickListener(onCl);
		frame.setOnClickListener(onCl);
	}

	// функция чтения в байты
	public byte[] read(File f) throws IOException {
		// Copies the whole file into memory in 4096-byte chunks until read returns -1; an empty
		// file gives an empty array.
		ByteArrayOutputStream bos = null;
		InputStream din = null;
		try {
			byte[] buff = new byte[4096];
			bos = new ByteArrayOutputStream();
			din = new FileInputStream(f);
			int read;
			while ((read = din.read(buff)) != -1)
				bos.write(buff, 0, read);

		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			if (din != null) {
				try {
					din.close();
				} catch (IOException e) {
				}
			}
		}
		// Closing a ByteArrayOutputStream keeps its contents, so the array can still be taken
		// after the finally block.
		return bos.toByteArray();

	}

	// возвращаем размер гифки
	public String getSize(File file) {
		long size = file.length();
		// Divides by 1024 * 1024 bytes. Example: 1,500,000 bytes gives 1.4305… MB.
		double result = size / 1048576.0;// узнаем размер
		NumberFormat formatter = NumberFormat.getInstance();
		// Rounds to at most two decimals in the default locale, so 1.4305… becomes "1.43" (or
		// "1,43"), and 3.0 becomes "3".
		formatter.setMaximumFractionDigits(2);
		String resultStr = formatter.format(result);// форматируем
		return resultStr;
	}

	@Override
	protected void onDestroy() {
		// Stops the animation when the screen goes away; gifView is null only if loadGif never
		// ran.
		if (gifView != null)
			gifView.stopAnimation();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {// срабатывает
																	// при смене
																	// ориентации
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_gif_one, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_my_edit:
			// The edit action splits the gif into JPEG frames in a temporary cache folder on a
			// background thread, then opens the picture-based creator in edit mode.
			final ProgressDialog pd = new ProgressDialog(activity);
			final Handler handler = new Handler();
			pd.setMessage(getString(R.string.processing));
			pd.show();
			// The running animation is stopped first, because the gif is decoded again below into
			// a separate GifDecoder.
			gifView.stopAnimation();
			gifView.destroyDrawingCache();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					// The temporary folder is emptied and recreated, so only the frames from this
					// run remain in it.
					File dir = new File(getExternalCacheDir().getAbsolutePath() + getResources().getString(R.string.folder_temp_for_create));
					if (dir.exists())
						UtilFiles.deleteDirectory(dir);
					dir.mkdirs();
					GifDecoder decoder = new GifDecoder();

					try {
						decoder.read(read(file));
					} catch (IOException e) {
						// If the read fails, the thread closes the dialog and ends without opening
						// the editor.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
							}
						});
						return;
					}

					// Only the first frame's delay is read and then passed on for every frame.
					final int delay = decoder.getDelay(0);
					final int frameCount = decoder.getFrameCount();
					for (int i = 0; i < frameCount; i++) {
						// Each pass advances the decoder once and writes the frame it then returns
						// as a JPEG at quality 100. The frame number keeps names apart and in order.
						decoder.advance();
						// Example: frame 7 is named like "<millis>_007.jpg". The three-digit
						// padding keeps name order equal to frame order up to 999 frames.
						File f = new File(dir, System.currentTimeMillis() + String.format("_%03d", i) + ".jpg");
						Bitmap b = decoder.getNextFrame();

						try {
							FileOutputStream out = new FileOutputStream(f);
							b.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Width and height are read from the decoder after the loop and sent as a
					// "WxH" string, for example "320x240".
					final int h = decoder.getNextFrame().getHeight();
					final int w = decoder.getNextFrame().getWidth();

					handler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Intent intent = new Intent(activity, CreateGifUsingPicturesActivity.class);
							intent.putExtra("degrees", 0);
							// The total time is the first delay times the frame count. Example: a
							// delay of 100 with 25 frames gives 2500.
							intent.putExtra("time", delay * frameCount);
							intent.putExtra("delay", delay);
							intent.putExtra("resolution", "" + w + "x" + h);
							intent.putExtra("gif_from_pictures", true);
							intent.putExtra("edit", true);
							startActivity(intent);
							// рвем все связи с закрытием деятельности
							finish();
						}
					});
				}
			});
			thread.start();

			break;
		// закрепляем кнопку назад
		case android.R.id.home:
			// The action bar's up arrow simply closes this screen.
			finish();
			break;
		case R.id.action_fullscreen_my_one_gif:
			Intent intent5 = new Intent(getApplicationContext(), FullScreenGifViewer.class);
			intent5.putExtra("file", fileString);
			startActivity(intent5);
			break;

		default:
			// Items not handled here go to the superclass; every handled item returns true below.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}

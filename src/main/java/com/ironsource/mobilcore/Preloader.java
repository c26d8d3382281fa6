/*
 * Shows a full-screen loading dialog over an activity, with a frame animation built from image
 * files unpacked into the app's files directory, or a large ProgressBar when no animation is
 * loaded. PreloadTask unpacks the bundled zip off the main thread, decodes the frames in file-name
 * order, and on completion stores the result in the shared static animation field, which
 * showPreloader reads. The static dialog is built once and reused until dismissPreloader clears
 * it. That also happens when the dialog's layout stops being visible. PreloadTask must finish
 * before showPreloader builds the dialog for the animation to appear.
 */
package com.ironsource.mobilcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class Preloader {
	/**
	 * Set by PreloadTask.onPostExecute on the main thread; null until then or after a failed load.
	 */
	private static AnimationDrawable animation;
	/**
	 * Non-null means showPreloader already built it; dismissPreloader resets it so the next show
	 * rebuilds it for the current activity.
	 */
	private static Dialog dialog;

	// Loading animation functions
	private static boolean extractFallback(String fileName) {
		// Reads fallback/<fileName> as a classpath resource relative to MobileCore and unzips it
		// into <filesDir>/preloader/; any exception is reported and gives false.
		String resourcePath = "fallback/" + fileName;
		try {
			return ZipUtils.unzip(
					MobileCore.class.getResourceAsStream(resourcePath), MobileCore.getContext().getFilesDir().getPath()
							+ File.separator + "preloader/");
		} catch (Exception e) {
			ErrorReport.create(ReportType.REPORT_TYPE_ERROR).setError(e).send();
			return false;
		}

	}

	/**
	 * Collects regular files depth first, sorting each directory's entries by plain string order,
	 * so "f10" sorts before "f2" unless names are zero-padded.
	 */
	private static List<File> listFilesRecursive(File file) {
		ArrayList<File> fileList = new ArrayList<File>();
		File files[] = file.listFiles();
		if (files != null && files.length > 0) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					return file1.getName().compareTo(file2.getName());
				}
			});

			for (File f : files) {
				if (f.isDirectory()) {
					fileList.addAll(listFilesRecursive(f));
				} else {
					fileList.add(f);
				}
			}
		} else {
			// An empty or unreadable folder triggers an unzip and yields null even if the unzip
			// succeeds, so callers must list again to see the new files.
			extractFallback("preloader.zip");
			fileList = null;
		}
		return fileList;
	}

	public static AnimationDrawable loadAnimation(String folderPath, int fps, boolean blur) throws Exception {

		List<File> files = listFilesRecursive(new File(folderPath));
		if (files == null) {
			throw new Exception("No Files");
		}

		AnimationDrawable anim = new AnimationDrawable();
		// Only the first frame is measured, and every frame is decoded with the options derived
		// from it.
		File f = files.get(0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; fitToScreen
		// then receives those options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		BitmapUtils.fitToScreen(MobileCore.getContext(), options);
		options.inJustDecodeBounds = false;

		Resources resource = MobileCore.getContext().getResources();
		for (File file : files) {
			Bitmap currentFrame = BitmapFactory.decodeFile(file.getPath(), options);
			if (currentFrame == null)
				throw new Exception("Invalid frame " + file.getName() + " at " + folderPath);

			// Every frame lasts a fixed 100 ms, so 10 frames play in one second.
			anim.addFrame(new BitmapDrawable(resource, currentFrame), 100);
		}

		// Clearing only empties the local list; the animation still holds every decoded frame.
		files.clear();

		return anim;
	}

	/**
	 * Unlike loadAnimation, frame duration comes from fps and frames can be blurred; on API 11 and
	 * up, decoding targets a reused bitmap, and each result passes through BitmapUtils.copyFrame
	 * before being added.
	 */
	@SuppressLint("NewApi")
	public static AnimationDrawable loadAnimationAtRate(String folderPath, int fps, boolean blur) throws Exception {

		List<File> files = listFilesRecursive(new File(folderPath));
		if (files == null) {
			throw new Exception("No Files");
		}

		AnimationDrawable anim = new AnimationDrawable();
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(files.get(0).getAbsolutePath(), options);
			// The reusable target is sized from the first file, and inSampleSize 1 decodes at full
			// size.
			bitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
			options.inJustDecodeBounds = false;
			options.inBitmap = bitmap;
			options.inSampleSize = 1;
		}

		for (File file : files) {

			// The previously decoded frame is reused as the decode target
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On the first pass this is the blank bitmap, later the bitmap returned by the
				// previous decode.
				options.inBitmap = bitmap;
				bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			} else {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}


			if (blur) {
				// Blurring happens before copyFrame, so copyFrame receives the blurred bitmap.
				bitmap = BitmapUtils.blur(bitmap);
			}
			Bitmap currentFrame = BitmapUtils.copyFrame(MobileCore.getContext(), bitmap);
			if (currentFrame == null)
				throw new Exception("Invalid frame " + file.getName() + " at " + folderPath);

			// Integer division: fps 10 gives 100 ms, fps 30 gives 33 ms, and fps 0 throws
			// ArithmeticException.
			anim.addFrame(new BitmapDrawable(MobileCore.getContext().getResources(), currentFrame), 1000 / fps);
		}
		
		// Below KitKat, the last decoded bitmap is recycled once every frame has been added.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && bitmap != null) {
			bitmap.recycle();
		}

		return anim;
	}

	/**
	 * Sums per-frame durations in ms, e.g. 10 frames at 100 ms give 1000; a null animation gives
	 * 0.
	 */
	public static int getTotalDuration(AnimationDrawable anim) {
		int duration = 0;
		if (anim != null) {
			for (int i = 0; i < anim.getNumberOfFrames(); ++i) {
				duration += anim.getDuration(i);
			}
		}
		return duration;
	}

	public static void recycleFrames(AnimationDrawable anim) {
		// Bitmaps are recycled only below Honeycomb; on later versions this does nothing.
		if (anim != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			for (int i = 0; i < anim.getNumberOfFrames(); ++i) {
				Drawable frame = anim.getFrame(i);
				if (frame instanceof BitmapDrawable) {
					((BitmapDrawable) frame).getBitmap().recycle();
				}
			}
		}
	}

	// ASYNC TASK TO LOAD PRELOADER RESOURCES
	final static class PreloadTask extends AsyncTask<Object, Void, AnimationDrawable> {

		@Override
		protected AnimationDrawable doInBackground(Object... params) {
			// Runs on a background thread; the result reaches the shared field only through
			// onPostExecute.
			return buildAnimation();
		}

		@Override
		protected void onPostExecute(AnimationDrawable result) {
			super.onPostExecute(result);
			// Null after any failure, which makes showPreloader use the ProgressBar.
			animation = result;
		}

		private static AnimationDrawable buildAnimation() {
			try {
				// If unpacking the bundled zip fails, frames left in <filesDir>/preloader/ by an
				// earlier run are used instead.
				boolean available = extractFallback("preloader.zip");
				if (!available) {
					List<File> files = listFilesRecursive(new File(MobileCore.getContext().getFilesDir().getPath()
							+ "/preloader/"));
					available = files != null && files.size() != 0;
				}
				if (available) {
					try {
						AnimationDrawable animation = loadAnimation(MobileCore.getContext().getFilesDir().getPath()
								+ "/preloader/", 10, false);
						animation.setOneShot(false);
						return animation;
					} catch (Exception e) {
						ErrorReport.create(ReportType.REPORT_TYPE_ERROR).setError(e).send();
					} catch (OutOfMemoryError e) {
						// OutOfMemoryError is an Error, so the Exception handler above would not
						// catch it; decoding many frames can exhaust memory.
						ErrorReport.create(ReportType.REPORT_TYPE_ERROR).setMessage("Out of memory - preloader").send();
					}
				}
			} catch (Exception e) {
				ErrorReport.create(ReportType.REPORT_TYPE_ERROR).setError(e).send();
			}
			return null;
		}
	}

	public static void setAnimating(boolean value) {
		// Does nothing until an animation has been loaded.
		if (animation != null) {
			if (value)
				animation.start();
			else {
				animation.stop();
			}
		}
	}

	// Preloader dialog functions
	public interface PreloadCallback {
		public void onStart();

		public void onStop();
	}

	public static void showPreloader(final Activity context) {
		if (dialog == null) {
			View v;
			RelativeLayout layout = new RelativeLayout(context) {
				@Override
				protected void onWindowVisibilityChanged(int visibility) {
					super.onWindowVisibilityChanged(visibility);
					// Whenever the dialog's window stops being visible, e.g. when the activity
					// goes to the background, the dialog is dismissed and the shared reference
					// cleared.
					if (visibility != View.VISIBLE) {
						Preloader.dismissPreloader();
					}
				}
			};
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			if (animation != null) {
				v = new ImageView(context);
				v.setBackground(animation);
				// post defers AnimationStarter to the UI thread, to run after the view is
				// attached.
				v.post(new AnimationStarter());
			} else
				v = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

			v.setLayoutParams(lp);
			v.bringToFront();
			layout.addView(v);

			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Black at alpha 0x30, about 19 percent, dimming the activity behind the spinner.
			layout.setBackgroundColor(0x30000000);
			layout.setFocusable(true);
			layout.setClickable(true);

			dialog = new Dialog(context, android.R.style.Theme_Dialog);
			// requestFeature must run before setContentView, or Android throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(layout);
			Window w = dialog.getWindow();

			// Carry the host activity's system UI and fullscreen state over to the dialog
			Window activityWindow = context.getWindow();
			WindowManager.LayoutParams activityAttributes = activityWindow.getAttributes();
			WindowManager.LayoutParams dialogAttributes = dialog.getWindow().getAttributes();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dialogAttributes.systemUiVisibility = activityAttributes.systemUiVisibility;
				if (activityWindow.hasFeature(Window.FEATURE_NO_TITLE)) {
					// A title-less activity replaces the copied visibility flags with low-profile
					// mode alone.
					dialogAttributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
				}
				// FLAG_FULLSCREEN is only added here, never removed.
				if ((context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
					dialogAttributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				}
			} else if ((activityWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				dialogAttributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			// Full-size window so the dimmed layout covers the whole screen.
			dialogAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;

			w.setAttributes(dialogAttributes);
		}

		try {
			// show() can throw, e.g. when the activity is finishing; the exception is ignored so
			// the caller goes on.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	public static void dismissPreloader() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Stopping keeps the shared drawable for the next show.
				setAnimating(false);
			}
		} catch (Exception e) {
		}
		// Cleared even if dismiss threw, so the next showPreloader builds a fresh dialog for its
		// activity.
		dialog = null;
	}
}

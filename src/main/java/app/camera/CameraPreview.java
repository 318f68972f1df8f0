package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import app.common.ErrorReporter;
import app.common.ToastUtils;

/**
 * View, отображающий изображение с камеры на экране.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String LOG_TAG = "Camera";

	private SurfaceHolder holder;
	private Camera camera;
	private float lastPinchDistance = 1;

	/**
	 * Создает новое камера preview.
	 * @param context Контекст Activity, в которой будет размещено изображение.
	 * @param camera Экземпляр Camera, откуда будет быть взято изображение.
	 */
	public CameraPreview (Context context, Camera camera) {
		super (context);
		this.camera = camera;

		holder = getHolder ();
		holder.addCallback (this);
	}

	/**
	 * Expects min <= max; otherwise the result depends on which test fires first.
	 */
	private static int clamp (int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * Maps a view point to a square in the -1000..1000 space of Camera.Area. With w = h = 2000 and
	 * factor 1, a touch at (500, 1500) gives center (-500, 500) and rect (-650, 350)-(-350, 650).
	 */
	private static Rect focusRect (float x, float y, float factor, int w, int h) {
		// The side is factor * 300, truncated: 300 for factor 1 and 450 for 1.5, so the half-side
		// is 150 or 225.
		final int r = Float.valueOf (factor * 300).intValue ();

		// Полный размер - (0, 0) - (width - 1, height - 1).

		// Он переводится в (-1000, -1000) - (1000, 1000) для Camera.Area.
		final int xCenter = (int) ((x / w) * 2000 - 1000);
		final int yCenter = (int) ((y / h) * 2000 - 1000);

		// Each edge is clamped on its own, so near the border the square shrinks rather than
		// shifts, and can collapse to a line.
		final RectF rectF = new RectF (clamp (xCenter - r / 2, -1000, 1000), clamp (yCenter - r / 2, -1000, 1000),
			clamp (xCenter + r / 2, -1000, 1000), clamp (yCenter + r / 2, -1000, 1000));

		return new Rect (Math.round (rectF.left), Math.round (rectF.top), Math.round (rectF.right),
			Math.round (rectF.bottom));
	}

	/**
	 * Возвращает признак, реализована ли поддержка автонастройки фокуса.
	 */
	private boolean supportsAutoFocus () {
		return camera.getParameters ().getSupportedFocusModes ().contains (Camera.Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * Определяет растояние между двумя пальцами при мультитаче.
	 */
	private static float getFingerSpacing (MotionEvent event) {
		float x = event.getX (0) - event.getX (1);
		float y = event.getY (0) - event.getY (1);
		return (float) Math.sqrt (x * x + y * y);
	}

	/**
	 * Устанавливает фокус на указанном объекте.
	 */
	private void startTouchFocus (MotionEvent event, Camera camera) {
		// The running autofocus is cancelled before new areas are set and a new cycle starts.
		final Rect focusRect = CameraPreview.focusRect (event.getX (), event.getY (), 1.f, getWidth (), getHeight ());
		camera.cancelAutoFocus ();

		final Camera.Parameters params = camera.getParameters ();

		if (params.getMaxNumFocusAreas () > 0) {
			final List<Camera.Area> focusAreas = new ArrayList<Camera.Area> ();
			// The weight 800 lies in the 1..1000 range that Camera.Area accepts.
			focusAreas.add (new Camera.Area (focusRect, 800));
			params.setFocusAreas (focusAreas);
		} else {
			Log.i (LOG_TAG, "focus areas not supported");
		}

		final Rect meteringRect = focusRect (event.getX (), event.getY (), 1.5f, getWidth (), getHeight ());
		if (params.getMaxNumMeteringAreas () > 0) {
			final List<Camera.Area> meteringAreas = new ArrayList<Camera.Area> ();
			meteringAreas.add (new Camera.Area (meteringRect, 800));
			params.setMeteringAreas (meteringAreas);
		} else {
			Log.i (LOG_TAG, "metering areas not supported");
		}


		// The mode is saved before it is changed, so the callback can restore it after focusing.
		final String focusMode = params.getFocusMode ();

		final List<String> supportedFocusModes = params.getSupportedFocusModes ();
		// Without macro or auto support, nothing is applied, including the focus and metering
		// areas set above.
		if (!(supportedFocusModes.contains (Camera.Parameters.FOCUS_MODE_MACRO) || supportedFocusModes
			.contains (Camera.Parameters.FOCUS_MODE_AUTO))) {
			return;
		}

		// Macro is preferred whenever the camera supports it.
		if (supportedFocusModes.contains (Camera.Parameters.FOCUS_MODE_MACRO)) {
			params.setFocusMode (Camera.Parameters.FOCUS_MODE_MACRO);
		} else {
			params.setFocusMode (Camera.Parameters.FOCUS_MODE_AUTO);
		}

		try {
			camera.setParameters (params);
			camera.autoFocus (new Camera.AutoFocusCallback () {
				@Override
				public void onAutoFocus (boolean success, Camera camera) {
					// после фокусировки возвращаем прежний режим фокуса
					try {
						Camera.Parameters params = camera.getParameters ();
						params.setFocusMode (focusMode);
						camera.setParameters (params);
					} catch (Exception e) {
						Log.i (LOG_TAG, "wrong" + e.toString ());
					}
				}
			});
		} catch (Exception e) {
			// A failure in setParameters or autoFocus only shows a toast; the callback's own
			// errors are only logged.
			ToastUtils.showToast ("Проблемы с фокусом фотоаппарата.");
		}
	}

	/**
	 * Изменяет зум камеры.
	 * @param zoomin Признак, увеличить или уменьшить зум.
	 */
	private void adjustZoom (boolean zoomin, Camera camera) {

		final Camera.Parameters params = camera.getParameters ();
		if (!params.isZoomSupported ()) {
			Log.i (LOG_TAG, "zoom not supported");
			return;
		}

		// Each call moves zoom by one step at most, kept within 0..maxZoom.
		final int maxZoom = params.getMaxZoom ();
		int curZoom = params.getZoom ();

		if (zoomin) {
			if (curZoom < maxZoom) {
				curZoom++;
			}
		} else if (curZoom > 0) {
			curZoom--;
		}

		params.setZoom (curZoom);
		camera.setParameters (params);
	}

	/**
	 * Выбирает размер снимка и режим фокуса.
	 * @param parameters Текущие настройки камеры.
	 * @return те же настройки с выбранным размером снимка и режимом фокуса
	 */
	private Camera.Parameters configureParameters (Camera.Parameters parameters) {
		Camera.Size bestPicture = null;
		Camera.Size smallestBigEnough = null;
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes ();
		for (Camera.Size size : pictureSizes) {
			// Integer division makes the ratio test approximate: 1920x1080 gives 120 == 120, and
			// 1280x722 also passes as 80 == 80.
			if ((size.width / 16 == size.height / 9) && (size.width >= 800) &&
				(bestPicture == null || bestPicture.width > size.width)) {
				bestPicture = size;
			}
			if (size.width >= 800 && (smallestBigEnough == null || smallestBigEnough.width > size.width)) {
				smallestBigEnough = size;
			}
		}

		// The fallback is the narrowest size of any ratio with width >= 800; with none, the
		// picture size stays unchanged.
		if (bestPicture != null) {
			parameters.setPictureSize (bestPicture.width, bestPicture.height);
		} else if (smallestBigEnough != null) {
			parameters.setPictureSize (smallestBigEnough.width, smallestBigEnough.height);
		}

		// Continuous-picture focus is set only where the camera offers it; otherwise setParameters throws.
		if (supportsAutoFocus () && parameters.getSupportedFocusModes ().contains (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		requestLayout ();

		return parameters;
	}

	/**
	 * Пересоздает preview с указанной камерой.
	 * @param camera Экземпляр Camera, к которой нужно переключиться.
	 */
	public void restartWithCamera (Camera camera) {
		if (holder.getSurface () == null) {
			// surface отсутствует, нельзя ничем заняться
			return;
		}

		// With no current camera the new one is not set either.
		if (this.camera == null) {
			return;
		}

		try {
			this.camera.stopPreview ();
		} catch (Exception e) {
			// A stop failure is reported and the switch goes on.
			ErrorReporter.reportError (e);
		}

		// The parameters are applied before the preview starts.
		setCamera (camera);
	}

	/**
	 * Запускает preview.
	 */
	public void startPreview () {
		try {
			camera.setPreviewDisplay (holder);
			camera.startPreview ();
		} catch (Exception e) {
			ErrorReporter.reportError (e);
		}
	}

	/**
	 * Останавливает и освобождает камеру.
	 */
	public void releaseCamera () {
		try {
			camera.stopPreview ();
			camera.release ();
		} catch (Exception e) {
			ErrorReporter.reportError (e);
		}
	}

	/**
	 * Обрабатывает прикосновение касание и мультитач
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// Every single-pointer event, including move and up, restarts touch focus.
		if (event.getPointerCount () == 1) {
			// 1 палец -- установка фокуса
			try {
				startTouchFocus (event, camera);
			} catch (Exception e) {
				ErrorReporter.reportError (e);
			}
		} else {
			// 2 пальца -- зум
			switch (event.getAction () & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// инициализация начального состояния зума
				lastPinchDistance = CameraPreview.getFingerSpacing (event);
				break;

			case MotionEvent.ACTION_MOVE:
				float distance = CameraPreview.getFingerSpacing (event);

				// Если пальцы стали дальше друг от друга, нужно увеличить зум
				if (distance > lastPinchDistance) {
					// Zoom changes by one step per move event, however far the fingers travel.
					adjustZoom (true, camera);
				} else if (distance < lastPinchDistance) {
					adjustZoom (false, camera);
				}
				lastPinchDistance = distance;
				break;
			}
		}
		// Every event is consumed, so the view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * Переключает камеру, которая будет отображаться на экране
	 * @param camera Экземпляр Camera, к которой нужно переключиться.
	 */
	public void setCamera (Camera camera) {
		this.camera = camera;
		try {
			Camera.Parameters cameraParams =camera. getParameters ();
			this.camera.setParameters (configureParameters (cameraParams));
		} catch (Exception e) {
			ErrorReporter.reportError (e);
		}

		try {
			this.camera.setPreviewDisplay (holder);
			this.camera.startPreview ();
		} catch (Exception e) {
			ErrorReporter.reportError (e);
		}
	}

	/**
	 * Устанавливает режим вспышки камеры.
	 * @param flashMode Режим вспышки: 2 - авто, 3 - включена, иначе выключена.
	 */
	public void setFlashMode (int flashMode) {
		// Value 1 and any unknown value select off.
		String mode = Camera.Parameters.FLASH_MODE_OFF;
		switch (flashMode) {
		case 1:
			mode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		case 2:
			mode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		case 3:
			mode = Camera.Parameters.FLASH_MODE_ON;
			break;
		}
		Camera.Parameters params = camera.getParameters ();
		params.setFlashMode (mode);
		try {
			camera.setParameters (params);
		} catch (Exception e) {
			ErrorReporter.reportError (e);
		}
	}

	@Override
	public void surfaceCreated (SurfaceHolder holder) {
		try {
			// The camera may be null here, for example when it was passed as null.
			if (camera != null) {
				camera.setPreviewDisplay (holder);
				camera.startPreview ();
			}
		} catch (Exception e) {
			ErrorReporter.reportError (e);
		}
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int w, int h) {
		// A size change stops the preview and reapplies parameters with the same camera.
		restartWithCamera (camera);
	}

}

/*
 * The listener is optional: each hook checks for null, and the completion hook is installed in the
 * constructor, so setStateListener may be called later. The pause and play callbacks run after the
 * player's own call has returned.
 */
package helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView with a fixed size set by its activity and a listener told when playback pauses,
 * starts and ends.
 */
public class ExtVideoView extends VideoView {

	public interface StateListener {
		void onPause();
		void onPlay();
		void onFinish();
	}

	private int width;
	private int height;
	private StateListener listener;

	public ExtVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onFinish();
				}
			}
		});
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setStateListener(StateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both dimensions are positive, normal VideoView measuring applies. Example: after
		// setDimensions(320, 180), the next measure pass makes the view exactly 320 by 180 pixels,
		// whatever the parent allows.
		if (width > 0 && height > 0) {
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (listener != null) {
			listener.onPause();
		}
	}

	@Override
	public void start() {
		super.start();
		if (listener != null) {
			listener.onPlay();
		}
	}
}

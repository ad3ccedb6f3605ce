/*
 * Shows the intro screen for one lecture step. It sets the step name, loads the intro picture from
 * a raw resource, wires a skip button that jumps to the next word, and starts the intro audio.
 * When the audio ends, or cannot start, OnAudioPlayComplete stops audio and notifies the listener
 * once. If ConfigManager reports a pause at that moment, the listener is kept, and resume()
 * delivers the completion later. showIntro must run first, since it stores the listener that
 * completion calls.
 */
package app.syvivia.lecture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.util.AudioManager;

import ixvetec.syvivia.lecture2343.R;

import java.io.InputStream;

public class StepIntroHandler implements
  AudioManager.AudioPlayCompleteListener,
  View.OnTouchListener {

  public interface OnIntroCompleteListener {
    public void onIntroComplete();
  }

  protected LectureStep lectureStep;
  protected OnIntroCompleteListener listener;
  protected boolean isAudioPlaying;

  public StepIntroHandler(LectureStep lectureStep) {
    this.lectureStep = lectureStep;
  }

  public void showIntro(OnIntroCompleteListener listener) {
    this.listener = listener;
    Activity activity = ConfigManager.getInstance().getActivity();
    // The text and skip button are looked up inside the returned view, while the step image is
    // found through the whole activity hierarchy.
    View v = LectureManager.getInstance().SetViewContent(
      R.layout.lecture_intro, true);
    TextView txtStepName = (TextView) v.findViewById(R.id.text);
    txtStepName.setText(activity.getResources().getString(
      lectureStep.getStepNameResourceId()));
    ImageView imgStep = (ImageView) activity.findViewById(R.id.step_image);
    // A missing intro image is not an error; the step name is shown without it.
    try {
      InputStream is = activity.getResources().openRawResource(
        lectureStep.getIntroImageResourceId());
      try {
        Bitmap bmpStep = BitmapFactory.decodeStream(is);
        imgStep.setImageBitmap(bmpStep);
      } finally {
        is.close();
      }
    } catch (Throwable e) {
    }
    // The skip button swaps its image on touch, and a click ends the intro as a forward fling does.
    ImageButton btnSkip = (ImageButton) v.findViewById(R.id.image);
    btnSkip.setOnTouchListener(this);
    btnSkip.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        LectureManager.getInstance().gotoNextWord();
      }
    });
    // playFromResource returning false means no playback began, so completion is run at once and
    // the intro does not wait for an audio end that will never come.
    if (AudioManager.getInstance().playFromResource(lectureStep.getIntroMP3ResourceId(), this)) {
      isAudioPlaying = true;
    } else {
      OnAudioPlayComplete();
    }
  }

  @Override
  public void OnAudioPlayComplete() {
    AudioManager.getInstance().stop();
    isAudioPlaying = false;
    ConfigManager configManager = ConfigManager.getInstance();
    if (!configManager.isPaused()) {
      // The listener fires only when not paused; a paused completion leaves the listener set so
      // resume can fire it.
      listener.onIntroComplete();
      listener = null;
    }
  }

  public void pause() {
    ConfigManager.getInstance().getActivity().findViewById(R.id.pause)
      .setVisibility(View.INVISIBLE);
    AudioManager.getInstance().pause();
  }

  public void resume() {
    // If audio was still playing when paused, it simply continues; otherwise it had already
    // finished, and the deferred completion is delivered now.
    if (isAudioPlaying) {
      AudioManager.getInstance().resume();
    } else {
      OnAudioPlayComplete();
    }
    ConfigManager.getInstance().getActivity().findViewById(R.id.pause)
      .setVisibility(View.VISIBLE);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN : {
        ((ImageButton)v).setImageResource(R.drawable.skip_intro_btn_down);
      }break;
      case MotionEvent.ACTION_UP : {
        ((ImageButton)v).setImageResource(R.drawable.skip_intro_btn);
      }break;
    }
    // Returning false leaves the event unconsumed, so the button still gets its normal click
    // handling and the click listener runs.
    return false;
  }

}

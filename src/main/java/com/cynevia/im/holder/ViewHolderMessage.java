/*
 * Holds the views of one message row: text, time, status, attachment thumbnails, progress
 * indicators, a date gap label and audio player controls. bindViews looks them all up once, when
 * the holder is built. Only the text, time and gap label get a typeface here. The audio player
 * object is not created here; it stays null until setMusicplayer is called.
 */
package com.cynevia.im.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.Chat;
import com.cynevia.im.ui.CircularProgressBar;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.CyneviaAudioPlayer;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.Serializable;

public class ViewHolderMessage extends RecyclerView.ViewHolder implements Serializable {
    private EmojiconTextView text;
    private TextView time;
    private TextView status;
    private Chat model;
    private LinearLayout llRoot;
    private LinearLayout llParent;
    private LinearLayout llTime;
    private ImageView attachmentThumb;
    private ImageView thumbnailSource;
    private ProgressBar progressBar;
    private CircularProgressBar circularProgressBar;
    private ProgressBar spinBar;
    private FrameLayout frameLayout;
    private TextView mTvGap;
    private RelativeLayout audioPlayerView;
    private ImageView playerButton;
    private SeekBar seekBar;
    private Chronometer cronotimer;
    /**
     * Null until setMusicplayer supplies a player.
     */
    private CyneviaAudioPlayer musicPlayer;

    public Chronometer getCronotimer() {
        return cronotimer;
    }


    public ViewHolderMessage(View v) {
        super(v);
        bindViews(v);
    }

    private void bindViews(View v) {
        text = (EmojiconTextView) v.findViewById(R.id.tvText);
        time = (TextView) v.findViewById(R.id.tvTime);
        llRoot = (LinearLayout) v.findViewById(R.id.LL_parent);
        llTime = (LinearLayout) v.findViewById(R.id.ll_time);
        llParent = (LinearLayout) v.findViewById(R.id.llParent);
        attachmentThumb = (ImageView) v.findViewById(R.id.attachment_thumb);
        progressBar = (ProgressBar) v.findViewById(R.id.pbOutGoing);
        circularProgressBar = (CircularProgressBar) v.findViewById(R.id.circularprogressbar);
        frameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
        spinBar = (ProgressBar) v.findViewById(R.id.progressBar4);
        thumbnailSource = (ImageView) v.findViewById(R.id.thumbnail_source);
        mTvGap = (TextView) v.findViewById(R.id.tv_date_gap);
        status = (TextView) v.findViewById(R.id.tvStatus);

        //audio
        audioPlayerView = (RelativeLayout) v.findViewById(R.id.audiPlayerrLL);
        playerButton = (ImageView) v.findViewById(R.id.playerButton);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar1);
        cronotimer = (Chronometer) v.findViewById(R.id.chronometer1);

        applyTypefaces();
    }

    private void applyTypefaces() {
        // These three views are used without null checks, so every layout given to this holder
        // must contain tvText, tvTime and tv_date_gap.
        text.setTypeface(Constants.TYPEFACE);
        time.setTypeface(Constants.TYPEFACE);
        mTvGap.setTypeface(Constants.TYPEFACE);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public ImageView getAttachmentThumb() {
        return attachmentThumb;
    }

    public ImageView getThumbnailSource() {
        return thumbnailSource;
    }

    public void setModel(Chat model) {
        this.model = model;
    }

    public Chat getModel() {
        return model;
    }

    public TextView getText() {
        return text;
    }

    public TextView getTime() {
        return time;
    }

    public LinearLayout getLLRoot() {
        return llRoot;
    }

    public LinearLayout getLLParent() {
        return llParent;
    }

    public CircularProgressBar getCircularProgressBar() {
        return circularProgressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public FrameLayout getFrameLayout(){ return frameLayout;}

    public ProgressBar getSpinBar(){return spinBar;}


    /**
     * Sets the gap label's visibility before returning it. For example, passing View.GONE hides
     * the label and removes its space, while View.VISIBLE shows it.
     */
    public TextView getEnabledOrDisabledGap(int visibility) {
        mTvGap.setVisibility(visibility);
        return mTvGap;
    }

    public TextView getStatus() {
        return status;
    }

    public TextView getMTvGap() {
        return mTvGap;
    }

    public LinearLayout getLL_time() {
        return llTime;
    }

    /**
     * Replaces only the field; the view found in bindViews stays in the layout.
     */
    public void setLL_time(LinearLayout ll_time) {
        this.llTime = ll_time;
    }

    public RelativeLayout getAudioPlayerView() {
        return audioPlayerView;
    }

    public CyneviaAudioPlayer getMusicplayer() {
        return musicPlayer;
    }

    public void setMusicplayer(CyneviaAudioPlayer musicplayer) {
        this.musicPlayer = musicplayer;
    }

    public ImageView getPlayerButton() {
        return playerButton;
    }
}

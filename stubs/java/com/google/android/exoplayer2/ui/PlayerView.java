/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/** Holds a player and shows the error message provider's text when that player fails. */
public class PlayerView extends FrameLayout implements Player.EventListener {
    private final TextView errorMessageView;
    private Player player;
    private boolean useController = true;
    private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorMessageView = new TextView(context);
        errorMessageView.setTextColor(Color.WHITE);
        errorMessageView.setVisibility(GONE);
        addView(errorMessageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        errorMessageView.setVisibility(GONE);
        if (player != null) {
            player.addListener(this);
        }
    }

    public boolean getUseController() {
        return useController;
    }

    /**
     * Only stored in this stub, which has no controls; ExoPlayer's PlayerView shows or hides its
     * playback controls by this flag.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
    }

    /**
     * The message stays up until setPlayer, whereas ExoPlayer's view clears it once the player
     * leaves the error.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (errorMessageProvider != null) {
            errorMessageView.setText(errorMessageProvider.getErrorMessage(error).second);
            errorMessageView.setVisibility(VISIBLE);
        }
    }
}

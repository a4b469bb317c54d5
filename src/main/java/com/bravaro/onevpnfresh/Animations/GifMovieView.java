package com.bravaro.onevpnfresh.Animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Draws a decoded Movie in an endless loop by redrawing itself on every frame.
 */
public class GifMovieView extends View {

    private Movie mMovie;
    /**
     * Zero means no frame has been drawn yet. The first onDraw stores the start time here.
     */
    private long mMoviestart;


    public GifMovieView(Context context, InputStream stream) {
        super(context);
        mMovie = Movie.decodeStream(stream);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        // sets the canvas to be transparent
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();

        // Remember the start time when the method is first called
        if (mMoviestart == 0) {
            mMoviestart = now;
        }

        // Calculate the current position of the animated movie; a single-frame image has no
        // duration and stays on its frame
        int relTime = (int)((now - mMoviestart) % Math.max(mMovie.duration(), 1));
        
        


        // Tell the movie where we are
        mMovie.setTime(relTime);
        // Draw the current frame
        mMovie.draw(canvas, 10, 10);


        // Invalidate the canvas so it is drawn again
        // Creates a loop
        this.invalidate();
    }
}

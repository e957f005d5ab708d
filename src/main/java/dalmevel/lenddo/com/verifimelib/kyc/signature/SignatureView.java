package dalmevel.lenddo.com.verifimelib.kyc.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

/**
 * Canvas the user signs on with a finger. Each touch from down to up is one stroke of points.
 * The strokes can be saved as JSON and as a PNG, loaded back from the JSON and replayed.
 */
public class SignatureView extends View {
    private static final int STROKE_WIDTH = 6;
    private static final int ANIMATION_FRAME_MS = 16;
    private static final int ANIMATION_FRAMES = 60;

    private final List<List<PointF>> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSignStartedListener listener;
    // Number of points drawn; below the total only while animateSignature runs.
    private int visiblePoints = Integer.MAX_VALUE;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnStartSignListener(OnSignStartedListener listener) {
        this.listener = listener;
    }

    /**
     * onStarted is told on the first stroke only, while the view holds no strokes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean first = strokes.isEmpty();
                visiblePoints = Integer.MAX_VALUE;
                strokes.add(new ArrayList<PointF>());
                addPoints(event);
                if (first && listener != null) {
                    listener.onStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (strokes.isEmpty()) {
                    return false;
                }
                addPoints(event);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addPoints(MotionEvent event) {
        List<PointF> stroke = strokes.get(strokes.size() - 1);
        for (int i = 0; i < event.getHistorySize(); i++) {
            stroke.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        stroke.add(new PointF(event.getX(), event.getY()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas, visiblePoints);
    }

    /**
     * Draws the strokes up to the first limit points in total.
     */
    private void drawStrokes(Canvas canvas, int limit) {
        for (List<PointF> stroke : strokes) {
            if (limit <= 0) {
                return;
            }
            path.reset();
            for (int i = 0; i < stroke.size() && limit > 0; i++, limit--) {
                PointF point = stroke.get(i);
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                }
                // The first lineTo has no length, so a single tap still draws a round dot.
                path.lineTo(point.x, point.y);
            }
            canvas.drawPath(path, paint);
        }
    }

    public void clear() {
        strokes.clear();
        visiblePoints = Integer.MAX_VALUE;
        invalidate();
        if (listener != null) {
            listener.onClear();
        }
    }

    public boolean hasSigned() {
        return !strokes.isEmpty();
    }

    /**
     * Writes {"width":w,"height":h,"strokes":[[[x,y],...],...]}.
     */
    public void saveSignatureAsJSON(File file) throws IOException {
        try {
            JSONArray jsonStrokes = new JSONArray();
            for (List<PointF> stroke : strokes) {
                JSONArray jsonStroke = new JSONArray();
                for (PointF point : stroke) {
                    jsonStroke.put(new JSONArray().put(point.x).put(point.y));
                }
                jsonStrokes.put(jsonStroke);
            }
            JSONObject json = new JSONObject()
                    .put("width", getWidth())
                    .put("height", getHeight())
                    .put("strokes", jsonStrokes);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes a PNG of the strokes on white, the size of the view. A view not laid out yet gives
     * an image just large enough for the strokes, at least 1x1.
     */
    public void saveSignatureAsBitmap(File file) throws IOException {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            for (List<PointF> stroke : strokes) {
                for (PointF point : stroke) {
                    width = Math.max(width, (int) point.x + STROKE_WIDTH);
                    height = Math.max(height, (int) point.y + STROKE_WIDTH);
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawStrokes(canvas, Integer.MAX_VALUE);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    /**
     * Replaces the strokes with those of a file written by saveSignatureAsJSON. This counts as
     * signed but does not tell onStarted.
     */
    public void setSignature(File file) throws JSONException, IOException {
        byte[] data = Utils.readFile(file);
        JSONArray jsonStrokes = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("strokes");
        strokes.clear();
        for (int i = 0; i < jsonStrokes.length(); i++) {
            JSONArray jsonStroke = jsonStrokes.getJSONArray(i);
            List<PointF> stroke = new ArrayList<>();
            for (int j = 0; j < jsonStroke.length(); j++) {
                JSONArray point = jsonStroke.getJSONArray(j);
                stroke.add(new PointF((float) point.getDouble(0), (float) point.getDouble(1)));
            }
            strokes.add(stroke);
        }
        visiblePoints = Integer.MAX_VALUE;
        invalidate();
    }

    /**
     * Redraws the strokes point by point over about ANIMATION_FRAMES frames on the main thread.
     * A touch or clear meanwhile ends it with every stroke shown.
     */
    public void animateSignature() {
        int count = 0;
        for (List<PointF> stroke : strokes) {
            count += stroke.size();
        }
        final int total = count;
        final int step = Math.max(1, total / ANIMATION_FRAMES);
        visiblePoints = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (visiblePoints >= total) {
                    visiblePoints = Integer.MAX_VALUE;
                } else {
                    visiblePoints += step;
                    handler.postDelayed(this, ANIMATION_FRAME_MS);
                }
                invalidate();
            }
        });
    }
}

/*
 * Turns two-finger touch events into a per-move rotation angle, which a listener reads through
 * getRotationDelta. Down events record pointer indexes and reset the angle. Each move with both
 * pointers tracked computes the angle change since the previous move and calls onRotate. Up events
 * stop tracking. The previous positions and rotationDelta carry over between calls, so events must
 * arrive in touch-stream order.
 */
package app.touch;

import android.view.MotionEvent;

public class RotationGestureDetector {

    public interface OnRotationListener {
        boolean onRotate(RotationGestureDetector rogr);
    }

    private OnRotationListener listener;
    private float rotationDelta;
    private int firstPointerIndex;
    private int secondPointerIndex;
    private float previousFirstX;
    private float previousFirstY;
    private float previousSecondX;
    private float previousSecondY;
    private boolean firstMove;

    public RotationGestureDetector(OnRotationListener listener){
        this.listener = listener;
        firstPointerIndex = -1;
        secondPointerIndex = -1;
    }

    // Angle between the line (x0,y0)-(x1,y1) and the line (x2,y2)-(x3,y3), in degrees
    private float computeAngleDelta(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        // Each atan2 gives a line's direction in degrees between -180 and 180, and the difference
        // between the two is then wrapped.
        return normalizeAngleDelta((float) Math.toDegrees((float) Math.atan2(y0 - y1, x0 - x1)), (float) Math.toDegrees((float) Math.atan2(y2 - y3, x2 - x3)));
    }

    private float normalizeAngleDelta(float from, float to) {
        // Wraps the difference into -180..180. For example, from 170 to -170 gives -340, which
        // becomes 20: a small turn rather than almost a full circle. The result is also stored in
        // rotationDelta as a side effect.
        rotationDelta = (to % 360.0F) - (from % 360.0F);
        if (rotationDelta < -180.0F) {
            rotationDelta += 360.0F;
        } else if (rotationDelta > 180.0F) {
            rotationDelta -= 360.0F;
        }

        return rotationDelta;
    }

    public boolean onTouchEvent(MotionEvent event){
        int action = event.getActionMasked();

        switch(action){
            case MotionEvent.ACTION_DOWN:
                previousSecondX = event.getX();
                previousSecondY = event.getY();
                int pointerId = event.getPointerId(0);
                firstPointerIndex = event.findPointerIndex(pointerId);
                rotationDelta = 0.0F;
                firstMove = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                previousFirstX = event.getX();
                previousFirstY = event.getY();
                int actionIndex = event.getActionIndex();
                pointerId = event.getPointerId(actionIndex);
                secondPointerIndex = event.findPointerIndex(pointerId);
                rotationDelta = 0.0F;
                firstMove = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Both pointers must be tracked and the event must still hold the second index;
                // otherwise the move is ignored.
                if(firstPointerIndex != -1 && secondPointerIndex != -1 && event.getPointerCount() > secondPointerIndex){
                    float fx = event.getX(firstPointerIndex);
                    float fy = event.getY(firstPointerIndex);
                    float sx = event.getX(secondPointerIndex);
                    float sy = event.getY(secondPointerIndex);
                    // The first move after any down event reports 0 and only records positions.
                    // Later angles are therefore measured between two move events, never against
                    // down-event coordinates.
                    if (firstMove) {
                        rotationDelta = 0.0F;
                        firstMove = false;
                    } else {
                        // The return value is unused because normalizeAngleDelta has already
                        // stored the result in rotationDelta, which the listener reads.
                        computeAngleDelta(previousFirstX, previousFirstY, previousSecondX, previousSecondY, sx, sy, fx, fy);
                    }
                    if (listener != null){
                        listener.onRotate(this);
                    }
                    // Positions are stored crosswise, second pointer into the first slots, to
                    // match the argument order above. The next move then compares the same
                    // second-to-first line.
                    previousFirstX = sx;
                    previousFirstY = sy;

                    previousSecondX = fx;
                    previousSecondY = fy;
                }
                break;
            // Either up action clears one index, and the check above then skips moves until a new
            // down sets it again.
            case MotionEvent.ACTION_UP:
                firstPointerIndex = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                secondPointerIndex = -1;
                break;
        }

        // Every event is reported as handled, whatever its action.
        return true;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    public static class SimpleRotationListener implements OnRotationListener {

        @Override
        public boolean onRotate(RotationGestureDetector rogr) {
            return false;
        }
    }

}

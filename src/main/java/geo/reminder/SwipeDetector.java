package geo.reminder;

import android.view.MotionEvent;
import android.view.View;

// Класс обработчика свайпа
public class SwipeDetector implements View.OnTouchListener {
    /**
     * The distance is in the same pixel units as MotionEvent coordinates, not in
     * density-independent units.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, upX;
    private float downY, upY;
    // Тип свайпов, которые распознает обработчик
    public enum Action {
        LR, // Слева направо
        RL, // Справа налево
        TB, // Сверху вниз
        BT, // Снизу вверх
        None // Движение не выбрано
    }
    private Action mSwipeDetected = Action.None;

    // Докладывает совершено ли уже движение
    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }
    // По вызову он будет возвращать обнаруженный тип движения
    public Action getAction() {
        return mSwipeDetected;
    }

    // Метод вызывающий для до-обработки смахивания
    public boolean onTouch(View v, MotionEvent event) {
        float deltaX;
        float deltaY;

        boolean result = false;

        // Only DOWN and MOVE are handled. After UP the last detected action stays readable until
        // the next DOWN resets it.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();

                // A delta is start minus current position. Down at x=50 and moved to x=200 gives
                // -150, which means left to right.
                deltaX = downX - upX;
                deltaY = downY - upY;

                // Горизонтальное движение
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // Левое или правое
                    if (deltaX < 0) {
                        mSwipeDetected = Action.LR;
                        result = true;
                    } else if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        result = true;
                    }
                } else if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // Вверх или вниз; событие не поглощается
                    if (deltaY < 0) {
                        mSwipeDetected = Action.TB;
                        // A vertical swipe is not consumed, so the view can still scroll.
                        return false;
                    } else if (deltaY > 0) {
                        mSwipeDetected = Action.BT;
                        return false;
                    }
                }
                // A move below the threshold is consumed too.
                result = true;
                break;
            }
        }
        return result;
    }
}

/*
 * Queues added and removed rows until RecyclerView calls runPendingAnimations, then starts each
 * subclass animation and tracks it in a running list until it ends. Every finish, whether by
 * completion, a null animation or endAnimation, resets the row's alpha and vertical offset and
 * reports to RecyclerView.
 */
package au.com.ci.zerorisk.tracker.utils;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An item animator whose subclasses give the add and remove animations: preAnimateAdd sets a row's
 * starting look, onAnimateAdd and onAnimateRemove return the animation to run, or null for none.
 * Changes are not animated, and moves finish at once unless a subclass animates them.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    protected void preAnimateAdd(RecyclerView.ViewHolder holder) {
    }

    protected abstract ViewPropertyAnimatorCompat onAnimateAdd(RecyclerView.ViewHolder holder);

    protected abstract ViewPropertyAnimatorCompat onAnimateRemove(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The starting look is applied as soon as the add is requested, ahead of
        // runPendingAnimations, so it is in place before the add animation starts.
        preAnimateAdd(holder);
        pendingAdds.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The move is reported finished at once, and false tells RecyclerView no pending animation
        // needs to run for it.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // Both holders are reported finished straight away; the new holder gets its own call only
        // when it is a different view, so one holder is never reported twice.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removes start before adds, and both loops walk copies, so a callback that changes the
        // pending lists during the loop cannot break the iteration.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            run(holder, onAnimateRemove(holder), false);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            run(holder, onAnimateAdd(holder), true);
        }
        // Lists are cleared after both loops, so while they run every queued row still counts as
        // pending for isRunning.
        pendingRemoves.clear();
        pendingAdds.clear();
    }

    private void run(final RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation, final boolean add) {
        if (animation == null) {
            finish(holder, add);
            return;
        }
        running.add(holder);
        animation.setDuration(add ? getAddDuration() : getRemoveDuration())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // Clearing the listener stops this handler from firing for later
                        // animations started on the same animator.
                        animation.setListener(null);
                        running.remove(holder);
                        finish(holder, add);
                    }
                }).start();
    }

    private void finish(RecyclerView.ViewHolder holder, boolean add) {
        // Alpha and vertical translation go back to 1 and 0 so a recycled row is not shown faded
        // or shifted; other properties a subclass animates are not reset here.
        ViewCompat.setAlpha(holder.itemView, 1);
        ViewCompat.setTranslationY(holder.itemView, 0);
        if (add) {
            dispatchAddFinished(holder);
        } else {
            dispatchRemoveFinished(holder);
        }
        // The all-finished signal goes out only when nothing is pending or running.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // The view's animator is cancelled first; only a row still waiting in a pending list is
        // then finished here.
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingAdds.remove(holder)) {
            finish(holder, true);
        } else if (pendingRemoves.remove(holder)) {
            finish(holder, false);
        }
    }

    @Override
    public void endAnimations() {
        // Running animations are cancelled through each view's animator, then every pending row is
        // finished through endAnimation.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !running.isEmpty();
    }
}

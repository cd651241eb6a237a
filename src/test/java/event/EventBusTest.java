/*
 * Robolectric tests of the EventBus singleton. Page records each ActionEvent it receives and the
 * thread it ran on, and PrivacyPage adds a LockPrivateEvent handler through a subclass. The tests
 * check that a double register still gives one delivery per event, that unregistering stops
 * delivery, and that an event posted from another thread arrives only when the main looper runs.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Page {
        final List<Object> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onAction(ActionEvent event) {
            got.add(event);
            threads.add(Thread.currentThread());
        }
    }

    public static class PrivacyPage extends Page {
        @Subscribe
        public void onLock(LockPrivateEvent event) {
            got.add(event);
        }
    }

    @Test
    public void registeredHandlersGetTheirEventsAndOthersNot() {
        PrivacyPage page = new PrivacyPage();
        EventBus.getInstance().register(page);
        // The second register must not double delivery: the count of 2 below allows exactly one
        // call for each event.
        EventBus.getInstance().register(page);
        ActionEvent action = ActionEvent.create(8);
        EventBus.getInstance().post(action);
        EventBus.getInstance().post(new LockPrivateEvent());
        // No handler takes CancelLockEvent, so it adds nothing to got.
        EventBus.getInstance().post(new CancelLockEvent());
        EventBus.getInstance().unregister(page);
        EventBus.getInstance().post(ActionEvent.create(0));
        // The two entries are the ActionEvent and the LockPrivateEvent. The post made after
        // unregister is not delivered.
        assertEquals(2, page.got.size());
        assertSame(action, page.got.get(0));
        assertEquals(8, ((ActionEvent) page.got.get(0)).type);
    }

    @Test
    public void eventsPostedOffTheMainThreadArriveOnIt() throws Exception {
        Page page = new Page();
        EventBus.getInstance().register(page);
        Thread worker = new Thread(() -> EventBus.getInstance().post(ActionEvent.create(3)));
        worker.start();
        worker.join();
        // The worker's post has returned, but delivery waits on the main looper. idle() runs the
        // queued work.
        assertEquals(0, page.got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.got.size());
        assertSame(Looper.getMainLooper().getThread(), page.threads.get(0));
        // Without this, the singleton would still hold this page for later tests.
        EventBus.getInstance().unregister(page);
    }
}

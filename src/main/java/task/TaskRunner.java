package task;

/**
 * Named pieces of work that a screen runs at a later point of its life (see the base activity's
 * runTask): a task with the name of one still waiting takes its place.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public abstract static class Task implements Runnable {
        private final String name;

        protected Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

package androidx.core.app;

/**
 * A JobIntentService that outlives the SecurityException the job scheduler can throw when work is
 * taken from a job that was already stopped: the queue then reads as empty and the job ends. It
 * sits in this package because JobIntentService takes its work through a package-private method.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}

// Stand-in for kotlinx.coroutines' launch: starts a block on its scope's dispatcher.
package unnamed;

public final class CoroutineBuildersKt {
    public static JobHolder launch(DispatcherProvider scope, Object context, SuspendLambda block, int flags) {
        JobHolder job = new JobHolder(scope.newHandler(), block);
        job.handler.post(job);
        return job;
    }
}

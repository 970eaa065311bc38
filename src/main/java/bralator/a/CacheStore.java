package bralator.a;

/**
 * Lock-screen cache store; LockScreenManager keeps one as its store field. Holds no state yet.
 */
public class CacheStore {
}

package bralator.d.a;

/**
 * Lock-screen configuration; LockScreenManager keeps one as its config field. Holds no state yet.
 */
public class ConfigStore {
}

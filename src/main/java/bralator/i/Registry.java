package bralator.i;

/**
 * 注册实现类
 */
public class Registry {
}

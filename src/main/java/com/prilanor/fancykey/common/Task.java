/*
 * A single unit of work, run through execute().
 */
package com.prilanor.fancykey.common;

public interface Task {
    void execute();
}

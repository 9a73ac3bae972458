/*
 * Contract for a task with a work step plus completion and error callbacks.
 */
package com.threed.jpct.games.threading;

public interface WorkLoad {

    public abstract void doWork();

    public abstract void done();

    public abstract void error(Exception e);

}

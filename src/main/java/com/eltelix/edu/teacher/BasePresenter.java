package com.eltelix.edu.teacher;

/**
 * Interface for presenter of MVP
 *
 */
public interface BasePresenter {

    /**
     * Start component
     */
    void start();

}

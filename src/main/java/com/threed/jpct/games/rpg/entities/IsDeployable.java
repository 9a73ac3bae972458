package com.threed.jpct.games.rpg.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is only used to list entities which should
 * be available in the 3D editor for deployment.
 * 
 * This annotation is not used yet by the game-logic, so it has
 * informative purpose currently.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IsDeployable {

}

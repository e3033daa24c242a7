/*
 * Stub: a small replacement of the ActiveAndroid ORM's @Column (the real library is served by no
 * registry here). Marks a Model field as a column of its table.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        NO_ACTION, CASCADE
    }

    String name();

    boolean index() default false;

    /** For a Model-typed column: what happens to this row when the referenced row is deleted. */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}

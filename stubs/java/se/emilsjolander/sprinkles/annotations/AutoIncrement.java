/*
 * Stand-in for the Sprinkles database library: marks a long or int @Key @Column whose value 0
 * means "not stored yet"; save() then inserts the row and sets the new row id on the field.
 */
package se.emilsjolander.sprinkles.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoIncrement {
}

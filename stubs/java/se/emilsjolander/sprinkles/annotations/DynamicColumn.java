/*
 * Stand-in for the Sprinkles database library: maps a model field to a result column that is not
 * stored (e.g. "select sum(qty) as count ..."). Query results fill it; save() leaves it out.
 */
package se.emilsjolander.sprinkles.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicColumn {
    String value();
}

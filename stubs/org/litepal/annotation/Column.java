// Stand-in for LitePal's @Column (org.litepal.annotation), which no registry serves: marks how a
// field of a LitePalSupport model maps to a table column; ignore = true keeps it out of the table.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean ignore() default false;
}

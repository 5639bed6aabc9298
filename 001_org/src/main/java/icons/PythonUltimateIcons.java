/*
 * Groups web framework and template engine icons into one nested holder per framework, so callers
 * reach them as, for example, PythonUltimateIcons.Django.DjangoTests. Java initialises each nested
 * class on its own first use, so touching one framework's icons loads only that holder's files.
 * All holders route through the outer class's private loader rather than carrying their own.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonUltimateIcons {
    /**
     * Nested classes may call the outer private loader directly, and every lookup is anchored on
     * PythonUltimateIcons.class whatever holder declares the constant.
     */
    public static final class Appengine {

        @NotNull
        public static final Icon AppEngine = PythonUltimateIcons.load("/icons/com/jetbrains/appengine/appEngine.svg");

        @NotNull
        public static final Icon Required = PythonUltimateIcons.load("/icons/com/jetbrains/appengine/required.svg");
    }

    public static final class Chameleon {

        @NotNull
        public static final Icon Chameleon = PythonUltimateIcons.load("/icons/com/jetbrains/chameleon/chameleon.svg");
    }

    public static final class Django {

        @NotNull
        public static final Icon Django = PythonUltimateIcons.load("/icons/com/jetbrains/django/django.svg");

        /**
         * The Django_logo alias below reuses this same instance rather than loading the file
         * again, so it must stay declared after this field or the forward reference will not
         * compile.
         */
        @NotNull
        public static final Icon DjangoLogo = PythonUltimateIcons.load("/icons/com/jetbrains/django/django-logo.svg");

        /** The older generation's name of the logo (018's Django project generator). */
        @NotNull
        public static final Icon Django_logo = DjangoLogo;

        @NotNull
        public static final Icon DjangoTests = PythonUltimateIcons.load("/icons/com/jetbrains/django/djangoTests.svg");

        @NotNull
        public static final Icon StructureViewDjangoTagIcon = PythonUltimateIcons.load("/icons/com/jetbrains/django/structureViewDjangoTagIcon.svg");
    }

    public static final class Flask {

        @NotNull
        public static final Icon Flask_logo = PythonUltimateIcons.load("/icons/com/jetbrains/flask/flask-logo.svg");
    }

    public static final class Jinja2 {

        @NotNull
        public static final Icon Jinja2 = PythonUltimateIcons.load("/icons/com/jetbrains/jinja2/jinja2.svg");
    }

    public static final class Mako {

        @NotNull
        public static final Icon Mako = PythonUltimateIcons.load("/icons/com/jetbrains/mako/mako.svg");
    }

    public static final class Pyramid {

        @NotNull
        public static final Icon Pyramid_logo = PythonUltimateIcons.load("/icons/com/jetbrains/pyramid/pyramid-logo.svg");
    }

    public static final class Web2py {

        @NotNull
        public static final Icon Web2py_logo = PythonUltimateIcons.load("/icons/com/jetbrains/web2py/web2py-logo.svg");

        @NotNull
        public static final Icon Web2py = PythonUltimateIcons.load("/icons/com/jetbrains/web2py/web2py.svg");
    }

    @NotNull
    private static Icon load(@NotNull String path) {
        // Because this one loader serves every nested holder, all paths resolve against the outer
        // class, and a new holder needs no loader of its own.
        Icon icon = IconManager.getInstance().getIcon(path, PythonUltimateIcons.class);
        return icon;
    }
}

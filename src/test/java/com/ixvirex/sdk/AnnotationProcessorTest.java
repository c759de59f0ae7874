package com.ixvirex.sdk;

import static org.junit.Assert.assertEquals;

import com.ixvirex.sdk.core.DroiCondition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.tools.ToolProvider;

/**
 * Runs javac with the SDK's annotation processor on a small source, then checks the generated
 * query classes by reflection.
 */
public class AnnotationProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void javacWithSdkOnProcessorPathWritesQueryClass() throws Exception {
        // Book has plain fields, a nested annotated class and a reference. Address and Author each
        // get a nested query class under QBook.
        File out = compile("Book", "@DroiQueryAnnotation public class Book {\n"
                + "  @DroiExpose String title; @DroiExpose int pages; @DroiExpose Address address;\n"
                + "  @DroiReference Author author;\n"
                + "  @DroiQueryAnnotation public static class Address { @DroiExpose String city; }\n"
                + "}\n"
                + "@DroiQueryAnnotation class Author { @DroiExpose String name; }\n");
        // The parent is the test's own loader, so the generated code uses the same DroiCondition
        // class as the cast in check.
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[]{out.toURI().toURL()}, getClass().getClassLoader())) {
            String q = "com.ixvirex.sdk.core.generated.QBook";
            check(loader, q, "title_startsWith", "x", "title", DroiCondition.Type.STARTSWITH);
            check(loader, q, "pages_lessThanOrEqual", 3, "pages", DroiCondition.Type.LT_OR_EQ);
            // Id conditions use the key _Id. On nested classes the field name is prefixed, as in
            // address._Id.
            check(loader, q, "Id_neq", "i", "_Id", DroiCondition.Type.NEQ);
            check(loader, q + "$address", "city_notEndsWith", "y", "address.city", DroiCondition.Type.NOTENDSWITH);
            check(loader, q + "$address", "Id_eq", "a", "address._Id", DroiCondition.Type.EQ);
            // An ArrayList value makes check look for a method taking ArrayList, as the In methods
            // do.
            check(loader, q + "$author", "Id_notIn", new ArrayList<>(Arrays.asList("u")), "author._Id", DroiCondition.Type.NOTIN);
        }
    }

    @Test
    public void classExposingItsOwnTypeGetsIdOnlyForThatField() throws Exception {
        // Node exposes a field of its own type. Its nested class is checked for Id_eq on
        // child._Id.
        File out = compile("Node", "@DroiQueryAnnotation public class Node { @DroiExpose String name; @DroiExpose Node child; }\n");
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[]{out.toURI().toURL()}, getClass().getClassLoader())) {
            check(loader, "com.ixvirex.sdk.core.generated.QNode", "name_eq", "n", "name", DroiCondition.Type.EQ);
            check(loader, "com.ixvirex.sdk.core.generated.QNode$child", "Id_eq", "c", "child._Id", DroiCondition.Type.EQ);
        }
    }

    /** Compiles app/NAME.java, the body after the package and imports, with the SDK's processor; returns the output folder. */
    private File compile(String name, String body) throws Exception {
        File src = tmp.newFile(name + ".java");
        Files.write(src.toPath(), ("package app;\nimport com.ixvirex.sdk.core.*;\n" + body).getBytes(StandardCharsets.UTF_8));
        // Both -d and -s point here, so the loader finds generated sources' classes beside the
        // compiled Node or Book.
        File out = tmp.newFolder("out");
        // The SDK's classes: the processor comes from its META-INF/services entry, the annotations and DroiCondition from the classpath.
        String sdk = new File(DroiCondition.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, log, log,
                "-processorpath", sdk, "-classpath", sdk, "-d", out.getPath(), "-s", out.getPath(), src.getPath());
        // The compiler log is the failure message, so processor errors show their diagnostics.
        assertEquals(log.toString(), 0, rc);
        return out;
    }

    private static void check(ClassLoader loader, String cls, String method, Object value, String key, DroiCondition.Type type)
            throws Exception {
        // getMethod needs the exact declared parameter type: ArrayList for list methods and Object
        // for the rest.
        Class<?> param = value instanceof ArrayList ? ArrayList.class : Object.class;
        DroiCondition c = (DroiCondition) loader.loadClass(cls).getMethod(method, param).invoke(null, value);
        assertEquals(key, c.getKey());
        assertEquals(type, c.getType());
        assertEquals(value, c.getValue());
    }
}

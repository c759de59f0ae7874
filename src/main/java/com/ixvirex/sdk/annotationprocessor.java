/*
 * Generates, for each DroiQueryAnnotation class with at least one DroiExpose field, a source file
 * of constants and static DroiCondition factory methods keyed by dotted field paths. Each round,
 * collectClassInfo first maps every annotated type's name to its exposed and referenced fields.
 * Then process writes one Q<SimpleName> file per type. processMemberClass walks the fields and
 * nests a static class for each field whose type is another mapped class. The generating set holds
 * the types on the current nesting path, so that a class containing itself does not recurse
 * forever. The maps are never cleared, so they carry over between rounds.
 */
package com.ixvirex.sdk;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiQueryAnnotation;
import com.ixvirex.sdk.core.DroiReference;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

/**
 * Generates a source file com.ixvirex.sdk.core.generated.Q<SimpleName> for each class marked with
 * DroiQueryAnnotation that has at least one DroiExpose field.
 */
@SupportedAnnotationTypes({"com.ixvirex.sdk.core.DroiQueryAnnotation", "com.ixvirex.sdk.core.DroiExpose", "com.ixvirex.sdk.core.DroiReference"})
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public class annotationprocessor extends AbstractProcessor{

	// Builds each file in memory and writes it through the Filer. Returning true claims the
	// supported annotations, so no later processor is offered them.
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		Messager messager = processingEnv.getMessager();
		collectClassInfo(roundEnv);
		
		for (Element element : roundEnv.getElementsAnnotatedWith(DroiQueryAnnotation.class)) {
			String name = element.getSimpleName().toString();
			String typeName = element.asType().toString();
			// Types with no DroiExpose field were never put in classInfo, so no file is written
			// for them.
			if (!classInfo.containsKey(typeName)) {
				continue;
			}
			
			StringBuilder builder = new StringBuilder();
			builder.append("package com.ixvirex.sdk.core.generated;\n");
			builder.append("\n");
			builder.append("import com.ixvirex.sdk.core.DroiCondition;\n");
			builder.append("import java.util.ArrayList;\n");
			builder.append("public class Q" + name + " {\n");
			
			// The root type is marked before its fields are walked, so a field of the same type
			// gets only an Id sub-class.
			generating.add(typeName);
			processMemberClass(builder, classInfo.get(typeName), classRefInfo.get(typeName), "", "");
			generating.remove(typeName);
			builder.append("}\n");
			
			Filer filer = processingEnv.getFiler();
			try {
				JavaFileObject jfo = filer.createSourceFile("com.ixvirex.sdk.core.generated.Q" + element.getSimpleName().toString());
				Writer writer = jfo.openWriter();
				writer.write(builder.toString());
				writer.flush();
				writer.close();
			} catch (IOException e) {                
				// A failed write is reported as a compile error, and the loop goes on to the next
				// type.
				messager.printMessage(Diagnostic.Kind.ERROR, "Exception is " + e.toString());
			}
		}
		
		messager.printMessage(Diagnostic.Kind.OTHER, "TEST_END");
		return true;
	}

	private void processMemberClass(StringBuilder builder, HashMap<String, String> fields, HashMap<String, String> refFields, String prefix, String prefixName) {
		// Nested levels get a trailing dot. For example, field b gives "b.", so its member age
		// becomes "b.age", while the top level keeps "".
		if (prefixName.length() > 0) {
			prefixName += ".";
		}
		
		// Every level, including the top, starts with an Id constant and its conditions.
		processObjectId(builder, prefix, prefixName);
		for (Map.Entry<String, String> item : fields.entrySet()) {
			// A field whose type is itself an annotated class becomes a nested static class,
			// recursing with one more tab and the longer path. A class already being written on
			// this path (a class that contains itself) gets only an Id sub-class, as a reference does.
			if (classInfo.containsKey(item.getValue())) {
				builder.append(prefix + "\tpublic static class ").append( item.getKey() + " {\n");
				if (generating.add(item.getValue())) {
					processMemberClass(builder, classInfo.get(item.getValue()), classRefInfo.get(item.getValue()), prefix + "\t", prefixName + item.getKey());
					generating.remove(item.getValue());
				} else {
					processObjectId(builder, prefix + "\t", prefixName + item.getKey());
				}
				builder.append(prefix + "\t}\n");
			} else {
				// The constant's value is the full dotted path. Condition methods below refer to
				// it by name, so they query that path.
				builder.append(prefix + "\tpublic final static String ").append( item.getKey() + " = \"" + prefixName + item.getKey() + "\";\n");
				// Emits the field's type name as an informational diagnostic.
				processingEnv.getMessager().printMessage(Diagnostic.Kind.OTHER, item.getValue().toString());
				
				String[] funcName = null, tagName = null;
				// String fields get text matching, and numeric fields get comparisons under two
				// method names each (lt and lessThan both map to LT). Any other type gets only in
				// and notIn.
				if (item.getValue().equals(String.class.getCanonicalName())) {
					String[] strFuncName = {"eq", "neq", "contains", "notcontains", "startsWith", "notStartsWith", "endsWith", "notEndsWith"};
					String[] strTagName = {"EQ", "NEQ", "CONTAINS", "NOTCONTAINS", "STARTSWITH", "NOTSTARTSWITH", "ENDSWITH", "NOTENDSWITH"};
					funcName = strFuncName;
					tagName = strTagName;
				} else if (isNumericType(item.getValue())) {
					String[] strFuncName = {"eq", "neq", "lt", "lessThan", "ltOrEq", "lessThanOrEqual", "gtOrEq", "greaterThanOrEqual", "gt", "greaterThan"};
					String[] strTagName = {"EQ", "NEQ", "LT", "LT", "LT_OR_EQ", "LT_OR_EQ", "GT_OR_EQ", "GT_OR_EQ", "GT", "GT"};
					funcName = strFuncName;
					tagName = strTagName;
				}
				
				if (funcName != null && tagName != null) {
					for (int i = 0; i < funcName.length; i ++) {
						// Uses the overload that passes the constant's identifier, not a literal,
						// so the path in the constant is what reaches DroiCondition.
						generateCondition(prefix, builder, item.getKey(), funcName[i], tagName[i]);	
					}
				}
				
				generateSelectInCondition(prefix, builder, item.getKey(), "in", "IN");
				generateSelectInCondition(prefix, builder, item.getKey(), "notIn", "NOTIN");
			}
		}
		
		// refFields is null when the class has no DroiReference field, because classRefInfo stores
		// only non-empty maps.
		if (refFields != null) {
			for (Map.Entry<String, String> item : refFields.entrySet()) {
				// A referenced type that is not a mapped class is skipped. A mapped one exposes
				// only its Id, never its own fields.
				if (classInfo.get(item.getValue()) == null) {
					continue;
				}
				builder.append(prefix + "\tpublic static class ").append( item.getKey() + " {\n");
				processObjectId(builder, prefix + "\t", prefixName + item.getKey());
				builder.append(prefix + "\t}\n");
			}
		}
	}
	
	private void processObjectId(StringBuilder builder, String prefix, String prefixName) {
		// Callers pass either a path already ending in "." (from processMemberClass) or a bare
		// field name. Both become, for example, "b." and then "b._Id". An empty prefix gives
		// "_Id".
		if (prefixName.length() > 0 && !prefixName.endsWith(".")) {
			prefixName += ".";
		}
		
		builder.append(prefix + "\tpublic final static String ").append( "Id" + " = \"" + prefixName + "_Id" + "\";\n");
		
		String[] strFuncName = {"eq", "neq", "contains", "notcontains"};
		String[] strTagName = {"EQ", "NEQ", "CONTAINS", "NOTCONTAINS"};
		for (int i = 0; i < strFuncName.length; i ++) {
			// The Id conditions embed the path as a string literal instead of referring to the Id
			// constant.
			generateCondition(prefix, builder, "Id", prefixName + "_Id", strFuncName[i], strTagName[i]);
		}
		generateSelectInCondition(prefix, builder, "Id", prefixName + "_Id", "in", "IN");
		generateSelectInCondition(prefix, builder, "Id", prefixName + "_Id", "notIn", "NOTIN");
	}
	
	// Matches only primitive int, float, long, short, byte and double, plus java.lang.Number.
	// Boxed types such as java.lang.Integer, and char and boolean, return false.
	public static boolean isNumericType(String typeName) {
		 if (typeName.equals(int.class.getCanonicalName()) 
				 || typeName.equals(float.class.getCanonicalName())
				 || typeName.equals(long.class.getCanonicalName())
				 || typeName.equals(short.class.getCanonicalName())
				 || typeName.equals(byte.class.getCanonicalName())
				 || typeName.equals(double.class.getCanonicalName())
				 || typeName.equals(Number.class.getCanonicalName())) {
			 return true;
		 }
		 
		 return false;
	}
	
	// Writes a one-line static method Name_func(Object) whose body passes the constant Name as the
	// key.
	private void generateCondition(String prefix, StringBuilder builder, String Name, String funcName, String condType) {
		builder.append(prefix + "\tpublic static DroiCondition ").append(Name)
		.append("_").append(funcName + "( Object DROI_vAlUe ) { return DroiCondition.cond(").append(Name).append(", DroiCondition.Type.").append(condType)
		.append(", DROI_vAlUe); }\n");
	}
	
	// Same as the overload above, but the key is valueName written as a quoted string literal.
	private void generateCondition(String prefix, StringBuilder builder, String Name, String valueName, String funcName, String condType) {
		builder.append(prefix + "\tpublic static DroiCondition ").append(Name)
		.append("_").append(funcName + "( Object DROI_vAlUe ) { return DroiCondition.cond(").append("\"" + valueName + "\"").append(", DroiCondition.Type.").append(condType)
		.append(", DROI_vAlUe); }\n");
	}
	
	// The in and notIn variants take an ArrayList of candidate values instead of a single Object.
	private void generateSelectInCondition(String prefix, StringBuilder builder, String Name, String funcName, String condType) {
		builder.append(prefix + "\tpublic static DroiCondition ").append(Name)
		.append("_").append(funcName + "( ArrayList DROI_vAlUe ) { return DroiCondition.cond(").append(Name).append(", DroiCondition.Type.").append(condType)
		.append(", DROI_vAlUe); }\n");
	}
	
	private void generateSelectInCondition(String prefix, StringBuilder builder, String Name, String valueName, String funcName, String condType) {
		builder.append(prefix + "\tpublic static DroiCondition ").append(Name)
		.append("_").append(funcName + "( ArrayList DROI_vAlUe ) { return DroiCondition.cond(").append("\"" + valueName + "\"").append(", DroiCondition.Type.").append(condType)
		.append(", DROI_vAlUe); }\n");
	}
	
	// Only fields directly declared in each annotated element are read. A field carrying both
	// DroiExpose and DroiReference is recorded in both maps.
	private void collectClassInfo(RoundEnvironment roundEnv){
		for (Element element : roundEnv.getElementsAnnotatedWith(DroiQueryAnnotation.class)) {
			HashMap<String, String> info = new HashMap<String, String>();
			HashMap<String, String> refInfo = new HashMap<String, String>();
			for (VariableElement ve : ElementFilter.fieldsIn(element.getEnclosedElements())) {
				DroiExpose annotation = ve.getAnnotation(DroiExpose.class);
				if (annotation != null) {
					info.put(ve.getSimpleName().toString(), ve.asType().toString());
				}
				
				DroiReference refAnnotation = ve.getAnnotation(DroiReference.class);
				if (refAnnotation != null) {
					refInfo.put(ve.getSimpleName().toString(), ve.asType().toString());
				}
			}
			if (!info.isEmpty()) {
				classInfo.put(element.asType().toString(), info);
			}
			
			if (!refInfo.isEmpty()) {
				classRefInfo.put(element.asType().toString(), refInfo);
			}
		}
	}
	
	// Maps a type's name to its exposed fields, each field name mapped to its type name.
	private HashMap<String, HashMap<String, String>> classInfo = new HashMap<String, HashMap<String, String>>();
	// Maps a type's name to its DroiReference fields, with the same shape as classInfo.
	private HashMap<String, HashMap<String, String>> classRefInfo = new HashMap<String, HashMap<String, String>>();
	// The annotated types on the path now being written.
	private HashSet<String> generating = new HashSet<String>();
}

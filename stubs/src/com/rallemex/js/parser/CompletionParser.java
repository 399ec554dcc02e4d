/* Stand-in for the maker's JavaScript parser, which cannot be had. */
package com.rallemex.js.parser;

import static com.rallemex.as.internal.compiler.parser.Scanner.*;

import com.rallemex.as.internal.compiler.ast.*;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.as.internal.compiler.problem.ProblemReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the typelib declaration language (attributed types with var and function members, and
 * expression statements) and the expressions that completion evaluates. A list that would be
 * empty is null: the arguments of f() and new X, parameters, attributes, array elements and
 * statements. A static member has the attributes { IdentifierReference "static" }. sourceEnd is
 * exclusive. A syntax error is reported and the parser recovers.
 */
public class CompletionParser {
	private static final RuntimeException FAIL = new RuntimeException(null, null, false, false) {};

	private ProblemReporter reporter;
	private Scanner scanner;
	private int token, lastEnd;

	public CompletionParser(ProblemReporter reporter, Scanner scanner) {
		this.reporter = reporter;
		this.scanner = scanner;
	}

	public CompilationUnitDeclaration parseProgram() {
		List<Statement> statements = new ArrayList<>();
		next();
		while (token != EOF) {
			if (token == ';') next();
			else try {
				statements.add(statement());
			} catch (RuntimeException e) {
				if (e != FAIL) throw e;
				recover(true);
			}
		}
		CompilationUnitDeclaration unit = at(new CompilationUnitDeclaration(), 0);
		unit.statements = array(statements, new Statement[0]);
		return unit;
	}

	/** The one expression the source holds (a trailing ; is allowed), or null. */
	public Expression parseExpression() {
		try {
			next();
			Expression expression = expression();
			if (token == ';') next();
			if (token != EOF) fail("end of expression");
			return expression;
		} catch (RuntimeException e) {
			if (e != FAIL) throw e;
			return null;
		}
	}

	private Statement statement() {
		int start = scanner.startPosition;
		Expression expression;
		if (token == CLASS) return type(null, start);
		if (token == '[') {
			ArrayInitializer array = arrayLiteral();
			if (token == CLASS) return type(array.expressions, start);
			expression = postfix(array, true);
		} else
			expression = expression();
		if (token != EOF) expect(';');
		ExpressionStatement statement = at(new ExpressionStatement(), start);
		statement.expressions = new Expression[] { expression };
		return statement;
	}

	private TypeDeclaration type(Expression[] attributes, int start) {
		TypeDeclaration type = new TypeDeclaration();
		type.attributes = attributes;
		next();
		type.name = identifier();
		if (token == EXTENDS) {
			next();
			type.superclass = name();
		}
		if (token == IMPLEMENTS) {
			List<Expression> list = new ArrayList<>();
			do {
				next();
				list.add(name());
			} while (token == ',');
			type.superInterfaces = array(list, new Expression[0]);
		}
		Block body = type.body = at(new Block(), scanner.startPosition);
		expect('{');
		List<Statement> members = new ArrayList<>();
		while (token != '}' && token != EOF) {
			try {
				Statement member = member();
				if (member != null) members.add(member);
			} catch (RuntimeException e) {
				if (e != FAIL) throw e;
				recover(false);
			}
		}
		if (token == '}') next();
		else report("}");
		body.statements = array(members, new Statement[0]);
		body.sourceEnd = lastEnd;
		return at(type, start);
	}

	private Statement member() {
		int start = scanner.startPosition;
		if (token == ';') {
			next();
			return null;
		}
		Expression[] attributes = null;
		if (token == STATIC) {
			IdentifierReference ref = at(new IdentifierReference(), start);
			ref.token = scanner.getCurrentTokenSource();
			next();
			ref.sourceEnd = lastEnd;
			attributes = new Expression[] { ref };
		}
		if (token == VAR) {
			next();
			VariableBinding binding = new VariableBinding();
			binding.attributes = attributes;
			binding.name = identifier();
			binding.type = typeAnnotation();
			expect(';');
			return at(binding, start);
		}
		if (token != FUNCTION) fail("var or function");
		next();
		FunctionDeclaration function = new FunctionDeclaration();
		function.attributes = attributes;
		function.name = identifier();
		expect('(');
		List<Parameter> parameters = new ArrayList<>();
		while (token != ')') {
			if (!parameters.isEmpty()) expect(',');
			Parameter parameter = new Parameter();
			int from = scanner.startPosition;
			parameter.name = identifier();
			parameter.type = typeAnnotation();
			if (token == '=') {
				next();
				expression();
				parameter.bits |= 0x4000;
			}
			parameters.add(at(parameter, from));
		}
		next();
		function.parameters = array(parameters, new Parameter[0]);
		function.resultType = typeAnnotation();
		if (token == '{') {
			next();
			expect('}');
			if (token == ';') next();
		} else
			expect(';');
		return at(function, start);
	}

	private Expression typeAnnotation() {
		if (token != ':') return null;
		next();
		return name();
	}

	private Expression expression() {
		return postfix(primary(), true);
	}

	private Expression primary() {
		int start = scanner.startPosition;
		switch (token) {
		case IDENTIFIER:
			return name();
		case STRING:
			StringLiteral string = new StringLiteral();
			string.source = scanner.getCurrentTokenSource();
			next();
			return at(string, start);
		case NUMBER:
			NumberLiteral number = new NumberLiteral();
			number.source = scanner.getCurrentTokenSource();
			next();
			return at(number, start);
		case '(':
			next();
			Expression expression = expression();
			expect(')');
			return expression;
		case '[':
			return arrayLiteral();
		case NEW:
			next();
			NewExpression expr = new NewExpression();
			expr.type = postfix(primary(), false);
			if (token == '(') expr.arguments = arguments(')');
			return at(expr, start);
		}
		fail("expression");
		return null;
	}

	/** Member access, index and (when calls is true) call suffixes of e. */
	private Expression postfix(Expression e, boolean calls) {
		for (;;) {
			int start = e.sourceStart;
			if (token == '.') {
				next();
				FieldReference field = new FieldReference();
				field.receiver = e;
				field.token = identifier();
				e = field;
			} else if (token == '[') {
				next();
				ArrayReference ref = new ArrayReference();
				ref.receiver = e;
				ref.position = expression();
				expect(']');
				e = ref;
			} else if (token == '(' && calls) {
				InvokeExpression invoke = new InvokeExpression();
				invoke.receiver = e;
				invoke.arguments = arguments(')');
				e = invoke;
			} else
				return e;
			at(e, start);
		}
	}

	private ArrayInitializer arrayLiteral() {
		ArrayInitializer array = new ArrayInitializer();
		int start = scanner.startPosition;
		array.expressions = arguments(']');
		return at(array, start);
	}

	/** A comma list of expressions between the current token and close. */
	private Expression[] arguments(char close) {
		next();
		List<Expression> list = new ArrayList<>();
		while (token != close) {
			if (!list.isEmpty()) expect(',');
			list.add(expression());
		}
		next();
		return array(list, new Expression[0]);
	}

	private IdentifierReference name() {
		int start = scanner.startPosition;
		IdentifierReference ref = new IdentifierReference();
		ref.token = identifier();
		return at(ref, start);
	}

	private char[] identifier() {
		if (token != IDENTIFIER) fail("identifier");
		char[] name = scanner.getCurrentTokenSource();
		next();
		return name;
	}

	private void expect(int t) {
		if (token != t) fail(String.valueOf((char) t));
		next();
	}

	private void next() {
		lastEnd = scanner.currentPosition;
		token = scanner.getNextToken();
	}

	private void report(String expected) {
		reporter.syntaxError("Syntax error, " + expected + " expected", scanner.startPosition,
				scanner.currentPosition);
	}

	private void fail(String expected) {
		report(expected);
		throw FAIL;
	}

	/** Skips to the next ; or } (or, at top level, class) so later declarations still load. */
	private void recover(boolean top) {
		while (token != EOF && token != ';' && token != '}' && !(top && token == CLASS)) next();
		if (token == ';' || top && token == '}') next();
	}

	private <T extends ASTNode> T at(T node, int start) {
		node.sourceStart = start;
		node.sourceEnd = lastEnd;
		return node;
	}

	private static <T> T[] array(List<T> list, T[] empty) {
		return list.isEmpty() ? null : list.toArray(empty);
	}
}

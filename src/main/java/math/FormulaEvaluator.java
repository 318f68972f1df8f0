/*
 * A recursive-descent parser that computes the value while it parses, with no tree built. input
 * and pos are fields shared by all parse methods, and evaluate resets them on each call. Variables
 * persist across calls, so one instance can evaluate several formulas against the same values.
 */
package math;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates a small arithmetic formula such as "(price - 100) * 0.9 + 50": numbers (with a '.'
 * or ',' decimal separator), variables set with setVariable, + - * /, unary minus and
 * parentheses, with the usual precedence. Spaces are ignored. An unknown variable or a syntax
 * error throws IllegalArgumentException.
 */
public class FormulaEvaluator {

    private final Map<String, Double> variables = new HashMap<>();

    private String input;
    private int pos;

    public FormulaEvaluator() {
    }

    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    public double evaluate(String formula) {
        input = formula;
        pos = 0;
        double result = parseExpression();
        skipSpaces();
        // Trailing text left over after a full expression is an error. For example, "2 3" parses
        // 2, then fails on '3' at index 2.
        if (pos < input.length()) {
            throw error("Unexpected '" + input.charAt(pos) + "'");
        }
        return result;
    }

    // expression := term (('+' | '-') term)*
    private double parseExpression() {
        double value = parseTerm();
        // The loop makes the operators left-associative: "8 - 3 - 2" gives (8 - 3) - 2 = 3.
        while (true) {
            if (accept('+')) {
                value += parseTerm();
            } else if (accept('-')) {
                value -= parseTerm();
            } else {
                return value;
            }
        }
    }

    // term := factor (('*' | '/') factor)*
    private double parseTerm() {
        double value = parseFactor();
        while (true) {
            if (accept('*')) {
                value *= parseFactor();
            } else if (accept('/')) {
                // This is double division, so dividing by zero gives Infinity or NaN instead of
                // throwing.
                value /= parseFactor();
            } else {
                return value;
            }
        }
    }

    // factor := ('+' | '-') factor | '(' expression ')' | number | variable
    private double parseFactor() {
        if (accept('+')) {
            return parseFactor();
        }
        if (accept('-')) {
            // Unary signs nest and bind tighter than * and /: "--2" is 2 and "-2 * 3" is -6.
            return -parseFactor();
        }
        if (accept('(')) {
            double value = parseExpression();
            if (!accept(')')) {
                throw error("Missing ')'");
            }
            return value;
        }
        skipSpaces();
        if (pos >= input.length()) {
            throw error("Unexpected end");
        }
        char c = input.charAt(pos);
        // There is no exponent syntax. In "1e3" the number stops at 'e', and evaluate then reports
        // it as unexpected.
        if (Character.isDigit(c) || c == '.' || c == ',') {
            return parseNumber();
        }
        if (isNameStart(c)) {
            return parseVariable();
        }
        throw error("Unexpected '" + c + "'");
    }

    private double parseNumber() {
        int start = pos;
        while (pos < input.length()) {
            char c = input.charAt(pos);
            if (Character.isDigit(c) || c == '.' || c == ',') {
                pos++;
            } else {
                break;
            }
        }
        // The run can mix both separators. "1,5" becomes 1.5, but "1,000.5" becomes "1.000.5", and
        // a lone "." also fails to parse, so both are reported as a bad number.
        String text = input.substring(start, pos).replace(',', '.');
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw error("Bad number '" + text + "'");
        }
    }

    private double parseVariable() {
        int start = pos;
        while (pos < input.length() && isNamePart(input.charAt(pos))) {
            pos++;
        }
        String name = input.substring(start, pos);
        // The lookup is case-sensitive and matches the name exactly.
        Double value = variables.get(name);
        if (value == null) {
            throw error("Unknown variable '" + name + "'");
        }
        return value;
    }

    private boolean accept(char expected) {
        skipSpaces();
        if (pos < input.length() && input.charAt(pos) == expected) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
            pos++;
        }
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private IllegalArgumentException error(String message) {
        // The reported position is the 0-based index in input where parsing stopped.
        return new IllegalArgumentException(message + " at " + pos + " in \"" + input + "\"");
    }
}

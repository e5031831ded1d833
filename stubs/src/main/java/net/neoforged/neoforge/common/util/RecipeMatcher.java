package net.neoforged.neoforge.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Stand-in for NeoForge's RecipeMatcher, not the class: pairs each input with a distinct test it
 * passes (a maximum bipartite matching found with augmenting paths).
 */
public final class RecipeMatcher {
    private RecipeMatcher() {
    }

    /**
     * Finds a one-to-one assignment of inputs to tests in which every input passes its test.
     *
     * @return an array whose i-th entry is the index of the test given to input i, or null when
     *         the lists differ in size or no such assignment exists
     */
    @Nullable
    public static <T> int[] findMatches(List<T> inputs, List<? extends Predicate<T>> tests) {
        int size = inputs.size();
        if (size != tests.size()) {
            return null;
        }
        boolean[][] passes = new boolean[size][size];
        for (int input = 0; input < size; input++) {
            for (int test = 0; test < size; test++) {
                passes[input][test] = tests.get(test).test(inputs.get(input));
            }
        }
        int[] inputOfTest = new int[size];
        Arrays.fill(inputOfTest, -1);
        for (int input = 0; input < size; input++) {
            if (!augment(input, passes, inputOfTest, new boolean[size])) {
                return null;
            }
        }
        int[] testOfInput = new int[size];
        for (int test = 0; test < size; test++) {
            testOfInput[inputOfTest[test]] = test;
        }
        return testOfInput;
    }

    /** Tries to give the input a test, moving earlier inputs to other tests if needed. */
    private static boolean augment(int input, boolean[][] passes, int[] inputOfTest, boolean[] visited) {
        for (int test = 0; test < inputOfTest.length; test++) {
            if (passes[input][test] && !visited[test]) {
                visited[test] = true;
                if (inputOfTest[test] < 0 || augment(inputOfTest[test], passes, inputOfTest, visited)) {
                    inputOfTest[test] = input;
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Tests ExpressionEvaluator.evaluateData on trees of Data. A leaf compares one field with an
 * operator and a value, and a group combines its children with and or or. Leaf keys such as eid,
 * pg and arg1 are short names that resolve to log fields such as EVENTID, PAGE and ARG1, while
 * unmapped keys are used as written. Fields are read either from a string map shaped like SDK log
 * data or from an ExpressionContext with typed values, where type decides whether equality
 * matches.
 */
package com.ut.mini.behavior.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ut.mini.ExpressionContext;
import com.ut.mini.behavior.data.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExpressionEvaluatorTest {

    private final ExpressionEvaluator evaluator = ExpressionEvaluator.getInstance();

    /**
     * Builds a leaf comparing the field named by key against value with the given operator.
     */
    private static Data leaf(String key, String operator, Object value) {
        Data data = new Data();
        data.key = key;
        data.operator = operator;
        data.value = value;
        return data;
    }

    /**
     * Builds a group whose operator joins the results of its children; a null operator is also
     * tested.
     */
    private static Data group(String operator, Data... items) {
        Data data = new Data();
        data.operator = operator;
        data.dataList = Arrays.asList(items);
        return data;
    }

    /** Log data as the analytics SDK hands it over: keyed by log field names. */
    private static Map<String, String> log() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EVENTID", "2101");
        map.put("PAGE", "home_page");
        map.put("ARG1", "12");
        map.put("ARG2", "b");
        map.put("ARG3", "c");
        map.put("city", "hz");
        return map;
    }

    @Test
    public void eachOperatorMatchesAndMisses() {
        Map<String, String> map = log();
        // Each row holds the key, the operator, a value that must match and a value that must
        // miss. For "in", "%page" matches home_page as a suffix, while "page%" and "%about%" do
        // not. "!in" with "home" matches because no pattern equals home_page.
        Object[][] cases = {
                {"city", "eq", "hz", "sh"},
                {"city", "!eq", "sh", "hz"},
                {"arg1", ">", 11, 12},
                {"arg1", ">=", 12, 13},
                {"arg1", "<", 13, 12},
                {"arg1", "<=", 12.0, 11.5},
                {"arg1", "==", 12L, 13L},
                {"pg", "in", Arrays.asList("x", "%page"), Arrays.asList("page%", "%about%")},
                {"pg", "!in", Arrays.asList("home"), Arrays.asList("home%")},
                {"city", "ek", null, null},
                {"nothing", "!ek", null, null},
        };
        for (Object[] c : cases) {
            String key = (String) c[0];
            String op = (String) c[1];
            assertTrue(op + " should match", evaluator.evaluateData(leaf(key, op, c[2]), map));
            // ek and !ek test only whether the key exists, so they miss by swapping keys: ek on
            // the absent key and !ek on the present one.
            if (op.endsWith("ek")) {
                String other = op.equals("ek") ? "nothing" : "city";
                assertFalse(op + " should miss", evaluator.evaluateData(leaf(other, op, null), map));
            } else {
                assertFalse(op + " should miss", evaluator.evaluateData(leaf(key, op, c[3]), map));
            }
        }
        // An operator the evaluator does not know evaluates to false.
        assertFalse("unknown symbol", evaluator.evaluateData(leaf("city", "like", "hz"), map));
        // A pattern of only % matches any value.
        assertTrue("lone %", evaluator.evaluateData(leaf("pg", "in", Arrays.asList("%")), map));
    }

    @Test
    public void numericOperatorWithNonNumberIsFalse() {
        Map<String, String> map = log();
        // A numeric operator with a string value is false even when the text is a number.
        assertFalse(evaluator.evaluateData(leaf("arg1", ">", "5"), map));
        assertFalse(evaluator.evaluateData(leaf("arg1", "==", "12"), map));
        // A text the numeric operator cannot parse counts as 0.
        assertTrue(evaluator.evaluateData(leaf("arg2", "<", 1), map));
    }

    @Test
    public void nestedAndOrGroups() {
        Map<String, String> map = log();
        Data yes = leaf("city", "eq", "hz");
        Data no = leaf("city", "eq", "sh");
        // A null operator behaves as and, and OR is accepted in upper case. An empty or is false
        // and an empty and is true, while an unknown operator such as xor is false.
        assertTrue(evaluator.evaluateData(group(null, yes, group("OR", no, yes)), map));
        assertFalse(evaluator.evaluateData(group("and", yes, group("or", no, no)), map));
        assertTrue(evaluator.evaluateData(group("or", no, group("and", yes, yes)), map));
        assertFalse(evaluator.evaluateData(group("or"), map));
        assertTrue(evaluator.evaluateData(group("and"), map));
        assertFalse(evaluator.evaluateData(group("xor", yes), map));
    }

    @Test
    public void dictionaryKeysMapToLogFields() {
        Map<String, String> map = log();
        // eid, pg and arg1 to arg3 resolve to EVENTID, PAGE and ARG1 to ARG3. The int 2101 also
        // matches the log string "2101" under ==.
        assertTrue(evaluator.evaluateData(group("and",
                leaf("eid", "==", 2101),
                leaf("pg", "eq", "home_page"),
                leaf("arg1", "eq", "12"),
                leaf("arg2", "eq", "b"),
                leaf("arg3", "eq", "c")), map));
        // A key with no mapping is returned unchanged.
        assertEquals("foo", com.ut.mini.behavior.data.DataKeyMapper.getInstance().getDataKey("foo"));

        // The context holds typed values, so EVENTID is an Integer and is compared numerically by
        // >=.
        ExpressionContext context = new ExpressionContext();
        context.put("EVENTID", 2101);
        context.put("PAGE", "home_page");
        assertTrue(evaluator.evaluateData(group("and", leaf("eid", ">=", 2000), leaf("pg", "in", Arrays.asList("home%"))), context));
        // The context's Integer is no string, so a string equality never matches it.
        assertFalse(evaluator.evaluateData(leaf("eid", "eq", "2101"), context));
    }
}

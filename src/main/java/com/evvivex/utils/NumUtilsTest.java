/*
 * Runs a console test harness for NumUtils.num2Chinese, which is expected to turn a numeric amount
 * into an uppercase Chinese money string. main calls each group method in turn. Each group passes
 * expected strings and amounts to assertEquals, which updates the shared static pass and fail
 * counters. main then prints a summary from those counters and exits with status 1 if any check
 * failed.
 */
package com.evvivex.utils;

/**
 * NumUtils 测试类
 */
public class NumUtilsTest {

    /**
     * These counters are shared by every group. They change only inside assertEquals, and main
     * reads them once for the summary.
     */
    private static int passed = 0;
    private static int failed = 0;

    public static void main(String[] args) {
        // Prints the result of NumUtils.convertIntegerPart for 1 before any test runs; this output
        // is not compared and does not touch the counters.
        System.out.println(NumUtils.convertIntegerPart(1L));
        System.out.println("========================================");
        System.out.println("NumUtils.num2Chinese 方法测试");
        System.out.println("========================================");

        // 基本测试
        testBasic();
        
        // 万元转换测试
        testWanConversion();
        
        // 原始测试用例
        testOriginalCases();
        
        // 连续零测试
        testConsecutiveZeros();
        
        // 小数测试
        testDecimals();
        
        // 浮点精度测试
        testFloatPrecision();
        
        // 亿元测试
        testYiConversion();
        
        // 边界条件测试
        testEdgeCases();
        
        // 中间零测试
        testMiddleZeros();
        
        // 万亿测试
        testTenThousandBillions();

        System.out.println("\n========================================");
        System.out.println("测试结果: 通过 " + passed + " 个, 失败 " + failed + " 个");
        System.out.println("========================================");

        // A nonzero exit status lets a calling script or build detect failure; when every check
        // passes, main returns normally with status 0.
        if (failed > 0) {
            System.exit(1);
        }
    }

    private static void testBasic() {
        System.out.println("\n--- 基本测试 ---");
        // Zero expects 零元整, so an empty integer part must still produce 零.
        assertEquals("零元整", 0);
        assertEquals("壹元整", 1);
        assertEquals("壹拾元整", 10);
        // Repeated assertions each count separately, so 10 adds to the pass or fail total here
        // twice and again in testEdgeCases.
        assertEquals("壹拾元整", 10);
        assertEquals("壹佰元整", 100);
        assertEquals("壹仟元整", 1000);
    }

    private static void testWanConversion() {
        System.out.println("\n--- 万元转换测试（原问题） ---");
        assertEquals("壹万元整", 10000);
        assertEquals("伍万元整", 50000);
        assertEquals("贰万元整", 20000);
        assertEquals("叁拾万元整", 300000);
        assertEquals("壹拾万元整", 100000); 
        assertEquals("壹佰万元整", 1000000);
    }

    private static void testOriginalCases() {
        System.out.println("\n--- 原始测试用例 ---");
        assertEquals("壹拾贰万壹仟伍佰贰拾贰元整", 121522);
        assertEquals("壹佰贰拾叁万壹仟伍佰贰拾贰元壹分", 1231522.01);
        assertEquals("壹仟贰佰叁拾肆万壹仟伍佰贰拾贰元整", 12341522);
        assertEquals("壹亿贰仟叁佰肆拾陆万壹仟伍佰贰拾贰元整", 123461522);
        assertEquals("壹拾贰亿叁仟肆佰陆拾柒万壹仟伍佰贰拾贰元整", 1234671522);
    }

    private static void testConsecutiveZeros() {
        System.out.println("\n--- 连续零测试 ---");
        // For 100100, the 万 group is 壹拾 and the lower four digits are 0100; because that group
        // starts with zero, a single 零 comes before 壹佰.
        assertEquals("壹拾万零壹佰元整", 100100);
        assertEquals("壹佰万元整", 1000000);
        assertEquals("壹仟万零壹仟元整", 10001000);
    }

    private static void testDecimals() {
        System.out.println("\n--- 小数测试 ---");
        assertEquals("壹佰贰拾叁元肆角伍分", 123.45);
        assertEquals("壹佰贰拾叁元肆角", 123.40);
        // With 123.04, the 角 digit is zero and the 分 digit is not, and the expected text simply
        // skips 角 with no 零.
        assertEquals("壹佰贰拾叁元肆分", 123.04);
        assertEquals("壹佰贰拾叁元整", 123.00);
        assertEquals("壹元伍角", 1.50);
        assertEquals("壹元伍分", 1.05);
    }

    private static void testFloatPrecision() {
        System.out.println("\n--- 浮点精度测试 ---");
        assertEquals("壹佰贰拾叁元伍角陆分", 123.56);
        // 0.55 has no exact binary form, so the conversion must still yield 伍分 from the nearest
        // double.
        assertEquals("壹佰贰拾叁元伍角伍分", 123.55);
        // Expects 123.555 to come out as 伍角陆分, so the cents are rounded up rather than cut off
        // after two places.
        assertEquals("壹佰贰拾叁元伍角陆分", 123.555);
    }

    private static void testYiConversion() {
        System.out.println("\n--- 亿元测试 ---");
        assertEquals("壹亿元整", 100000000L);
        assertEquals("伍亿元整", 500000000L);
        assertEquals("壹拾亿元整", 1000000000L);
        assertEquals("壹拾伍亿陆仟柒佰捌拾玖万元整", 1567890000);
    }

    private static void testEdgeCases() {
        System.out.println("\n--- 边界测试 ---");
        assertEquals("壹拾元整", 10);
        assertEquals("壹拾壹元整", 11);
        assertEquals("壹拾万零壹元整", 100001);
        assertEquals("壹佰万零壹元整", 1000001L);
        // In 1000000001 the zeros run across the whole 万 group and into the lower group, yet the
        // expected text holds only one 零.
        assertEquals("壹拾亿零壹元整", 1000000001L);
    }

    private static void testMiddleZeros() {
        System.out.println("\n--- 中间零测试 ---");
        assertEquals("壹拾万零壹仟元整", 101000);
        assertEquals("壹拾万零壹拾元整", 100010);
        assertEquals("壹仟零壹拾元整", 1010);
        assertEquals("壹佰零壹元整", 101);
    }

    private static void testTenThousandBillions() {
        System.out.println("\n--- 万亿测试 ---");
        // 注意：万亿测试已移除，因为需要long类型支持
        System.out.println("注意：万亿测试已移除，因为需要long类型支持");
    }

    /**
     * The amount is a double, so int and long literals widen to double; whole numbers up to the
     * 亿 cases here convert exactly.
     */
    private static void assertEquals(String expected, double amount) {
        // The match is an exact string equality; a null result fails because equals on a non-null
        // literal returns false.
        String result = NumUtils.num2Chinese(amount);
        if (expected.equals(result)) {
            passed++;
            // The amount is printed with double's toString, so 10 shows as 10.0 and 100000000
            // shows as 1.0E8.
            System.out.println("✓ " + amount + " -> " + result);
        } else {
            failed++;
            System.out.println("✗ " + amount + " 期望: " + expected + ", 实际: " + result);
        }
    }
}

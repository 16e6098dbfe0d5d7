/*
 * Turns each @GameTest method of SelbeZoGameTests into a JUnit dynamic test after one host boot,
 * without HostTestBase's reset. Each test gets a fresh GameTestHelper on the player's level and
 * passes only if the helper reports success.
 */
package com.selbezo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.host.Host;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs each of the mod's own @GameTest methods as the GameTest server would, after the game has loaded the mod. */
class SelbeZoGameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() {
        Host host = Host.boot(HostTestBase.GAME_DIR);
        return Arrays.stream(SelbeZoGameTests.class.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(GameTest.class))
                .map(method -> DynamicTest.dynamicTest(method.getName(), () -> {
                    GameTestHelper helper = new GameTestHelper(host.player().level());
                    invoke(method, helper);
                    assertTrue(helper.hasSucceeded(), method.getName() + " did not succeed");
                }));
    }

    private static void invoke(Method method, GameTestHelper helper) throws Throwable {
        try {
            // The null receiver means the methods are called as static methods, with the helper as
            // their only argument.
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // Rethrows the method's own exception instead of the reflection wrapper, so JUnit
            // reports the real failure.
            throw e.getCause();
        }
    }
}

/*
 * Checks that each undo handle returned by UriStack.load puts the stack back exactly as it stood
 * before that load, even after later loads, and that pop refuses to remove the last page. Stacks
 * are compared by their path lists only.
 */
package de.alrelix.ui.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import de.alrelix.AppTestRunner;
import de.alrelix.data.flow.FlowAction;
import de.alrelix.ui.util.UniqueUri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UriStackTest {

  @Test
  public void undoRestoresEachEarlierStackAndPopKeepsTheBottom() {
    UriStack stack = new UriStack("content");
    stack.load(Uri.parse("https://en.shop.example/a"), FlowAction.REPLACE);
    // Before this push the stack was [/a], which this handle restores.
    UndoOperation backToA = stack.load(Uri.parse("https://en.shop.example/b"), FlowAction.PUSH);
    // This REPLACE swaps /b for /c, so the stack it restores is [/a, /b].
    UndoOperation backToAB = stack.load(Uri.parse("https://en.shop.example/c"), FlowAction.REPLACE);
    stack.load(Uri.parse("https://en.shop.example/d"), FlowAction.PUSH);
    assertEquals(asList("/a", "/c", "/d"), paths(stack));
    // The undos run in reverse order of their loads, each after further loads have changed the
    // stack.
    backToAB.execute();
    assertEquals(asList("/a", "/b"), paths(stack));
    backToA.execute();
    assertEquals(asList("/a"), paths(stack));
    try {
      // With only the root left, pop throws IllegalStateException and leaves the stack unchanged.
      stack.pop();
      fail("popped the bottom page");
    } catch (IllegalStateException expected) {
      assertEquals(asList("/a"), paths(stack));
    }
  }

  /**
   * Keeps just the paths, so the assertions ignore the shared scheme and host.
   */
  private static List<String> paths(UriStack stack) {
    List<String> paths = new ArrayList<>();
    for (UniqueUri uri : stack.getUris()) {
      paths.add(uri.getUri().getPath());
    }
    return paths;
  }
}

package com.sellafen.pet.stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL renderer and libGDX's Graphics (not a renderer): hands out object ids,
 * reports shaders compiled and programs linked, gives a fixed size, and counts each GL call and
 * keeps the threads that made them, so a run can see what was drawn and where. Nothing is rendered.
 */
public final class GlStandIn {
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final Set<Thread> threads = ConcurrentHashMap.newKeySet();
    private int nextId = 1;
    /** The GL as libGDX's GL20 and as the GL10 that GLSurfaceView hands its renderer. */
    public final Object gl;

    private GlStandIn(int width, int height) {
        gl = Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    calls.merge(name, 1, Integer::sum);
                    threads.add(Thread.currentThread());
                    if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                        if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                            ((IntBuffer) args[1]).put(0, nextId++);
                            return null;
                        }
                        return nextId++;
                    }
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        int pname = (Integer) args[1];
                        boolean counted = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
                        ((IntBuffer) args[2]).put(0, counted ? 0 : 1);
                        return null;
                    }
                    return defaultValue(method.getReturnType());
                });
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWidth":
                        case "getBackBufferWidth":
                            return width;
                        case "getHeight":
                        case "getBackBufferHeight":
                            return height;
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
        Gdx.gl = Gdx.gl20 = (GL20) gl;
    }

    /** Sets Gdx.gl, Gdx.gl20 and Gdx.graphics to a new stand-in of the given size. */
    public static GlStandIn install(int width, int height) {
        return new GlStandIn(width, height);
    }

    public GL10 gl10() {
        return (GL10) gl;
    }

    public int calls(String glMethod) {
        return calls.getOrDefault(glMethod, 0);
    }

    public Set<Thread> threads() {
        return threads;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == String.class) {
            return "";
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == long.class) {
            return 0L;
        }
        return type.isPrimitive() && type != void.class ? (Object) 0 : null;
    }
}

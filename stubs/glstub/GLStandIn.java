/*
 * Stand-in for the device's OpenGL ES driver: Robolectric, the host here, gives libGDX nothing
 * to draw on. It accepts every GL call and draws nothing; it hands out object names, reports
 * shaders as compiled and linked, frame buffers as complete and 8 texture units (as a device has
 * at least), so that libGDX and the scene run their lifecycle (create, resize, render) as on a
 * device.
 */
package glstub;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn implements InvocationHandler {

    private final AtomicInteger names = new AtomicInteger();
    private final Map<String, Integer> locations = new ConcurrentHashMap<String, Integer>();

    /** A GL20 that libGDX can run on. */
    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, new GLStandIn());
    }

    /** The GL10 that Android's renderer callbacks pass; it reports OpenGL ES 2.0. */
    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new GLStandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "stand-in";
            case "glGenTexture":
            case "glGenBuffer":
            case "glGenFramebuffer":
            case "glGenRenderbuffer":
            case "glCreateShader":
            case "glCreateProgram":
                return names.incrementAndGet();
            case "glGenTextures":
            case "glGenBuffers":
            case "glGenFramebuffers":
            case "glGenRenderbuffers": {
                IntBuffer buffer = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    buffer.put(buffer.position() + i, names.incrementAndGet());
                }
                return null;
            }
            case "glGetShaderiv":
            case "glGetProgramiv": {
                int pname = (Integer) args[1];
                boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(), ok ? 1 : 0);
                return null;
            }
            case "glGetIntegerv": {
                int pname = (Integer) args[0];
                ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                        : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 8 : 0);
                return null;
            }
            case "glGetUniformLocation":
            case "glGetAttribLocation": {
                String key = name + args[1];
                Integer location = locations.get(key);
                if (location == null) {
                    location = locations.size();
                    locations.put(key, location);
                }
                return location;
            }
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetShaderInfoLog":
            case "glGetProgramInfoLog":
            case "glGetActiveAttrib":
            case "glGetActiveUniform":
                return "";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "GLStandIn";
            default:
                return defaultValue(method.getReturnType());
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == String.class) return "";
        return null;
    }
}

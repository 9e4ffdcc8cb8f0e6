/*
 * Simulates water ripples over a texture with a height grid and draws it as a textured triangle
 * mesh that has an extra per-vertex height attribute. initGrid sizes the grid from the screen and
 * RippleConfig.gridMode, then allocates the height arrays, vertex buffer and mesh. Each render
 * call may add a random disturbance, runs one wave step, swaps the two height buffers, blends them
 * and rewrites the vertices before drawing. Touch handlers map screen coordinates to grid units,
 * call disturb and set the touching, moved and cooldown state. The shader is built lazily on the
 * first render, and dispose releases the mesh and shader.
 */
package com.free.launcher3d.l;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.free.launcher3d.workspace.WallpaperBackground;

public class RippleEffect implements Disposable {
    private Mesh mesh;
    private VertexAttribute positionAttribute = null;
    private VertexAttribute texCoordAttribute = null;
    private VertexAttribute energyAttribute = null;
    /**
     * Number of cells across and down; the vertex and height grids are one larger in each
     * direction, (cols+1) x (rows+1).
     */
    private short cols = 0;
    private short rows = 0;
    /**
     * Texture fraction covered by one cell, 1/cols and 1/rows, set in initGrid.
     */
    private float cellU = 0;
    private float cellV = 0;
    private float[] vertices;
    //simulation buffers
    private float damping = 0.985f;
    /**
     * Negative on purpose: heights are clamped to [heightLimit, -heightLimit], here [-5, 5], and
     * disturbances add heightLimit times a falloff, so touches push the surface down.
     */
    private float heightLimit = -5f;
    private int brushRadius = 3;
    /**
     * Indexed [x][y]; prevHeights and heights alternate each frame, and blendedHeights is the mix
     * that is drawn.
     */
    private float[][] prevHeights = null;
    private float[][] heights = null;
    private float[][] blendedHeights = null;
    //indicate if uvs are still in initial state
    private boolean uvsPending = true;

    public boolean disabled = false;

    private boolean touching = false;
    private boolean skipMove = false;
    private boolean longPressed = false;
    private boolean moved50 = false;
    private boolean moved130 = false;

    protected ShaderProgram shader = null;

    /**
     * Grid width measured in row-sized units (rows * screen aspect), so touch x maps to square
     * cells.
     */
    private float aspectWidth;
    private Vector3 touchPoint = new Vector3(-1, -1, -1);

    /**
     * Set to 25 or 15 by drag and release handling, counted down each frame while not touching,
     * and never below -1.
     */
    int cooldown = -1;

    private float lastX = 0;
    private float lastY = 0;
    private int lastTouchX = 0;

    private int downX = 0;
    private int downY = 0;
    private float thresholdX = 0;
    private float thresholdY = 0;

    private float elapsed = 0;
    private float interval = 2.5f;// for auto animation
    private int cellSize = 20;

    Color tint = new Color(1, 1, 1, 1);
    Texture texture;
    // Create a scale factor since our grid always has 1 unit cells
    float scale = 1.0f;

    public final Matrix4 projection = new Matrix4();

    public RippleEffect(Texture texture) {
        this.texture = texture;
        initGrid();
    }

    /**
     * Mixes the two buffers into blendedHeights; with alpha 0.9, prev 1 and current 0 give 0.9.
     */
    private void interpolate(float alpha) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                blendedHeights[x][y] = prevHeights[x][y] * alpha
                        + heights[x][y] * (1f - alpha);
            }
        }
    }

    /**
     * Takes a point in grid units and lowers every cell in the clipped square [y-r, y+r) x [x-r,
     * x+r) by a cosine falloff.
     */
    private void disturb(Vector3 touchPoint) {
        float touchHeight = heightLimit;
        int x = (int) touchPoint.x;
        int y = (int) touchPoint.y;
        for (int row = Math.max(0, y - brushRadius); row < Math.min(rows,
                y + brushRadius); row++) {
            for (int col = Math.max(0, x - brushRadius); col < Math.min(cols,
                    x + brushRadius); col++) {
                // Passing touchPoint.z as the third coordinate makes the z difference zero, so
                // this is the squared 2D distance.
                float dst2 = touchPoint.dst2(col, row, touchPoint.z);
                // Factor is 1 at the centre and 0 at distance brushRadius; e.g. r = 3 and distance
                // 1.5 give cos(pi/4) ≈ 0.707, adding about -3.54.
                float factor = (float) Math.max(0, Math.cos(Math.sqrt(dst2)
                        * MathUtils.PI / 2 / brushRadius));
                float v = touchHeight * factor;
                heights[col][row] += v;
                if (heights[col][row] < heightLimit) {
                    heights[col][row] = heightLimit;
                } else if (heights[col][row] > -heightLimit) {
                    heights[col][row] = -heightLimit;
                }
            }
        }
    }

    /**
     * Builds six floats per vertex: x, y, 0, u, v and height. It shifts u and v by the local slope
     * so the texture looks refracted.
     */
    private void updateMesh(float[][] heights) {
        if (vertices == null) {
            return;
        }
        int idx = 0;
        boolean updateUV = true;
        // One texel in u is 1/textureWidth and dX moves u by dX/cols, so |dX| < cols/textureWidth
        // keeps the shift under a texel.
        float maxdX = cols * 1f / texture.getWidth();
        float maxdY = rows * 1f / texture.getHeight();
        for (int y = 0; y <= rows; y++) {
            for (int x = 0; x <= cols; x++) {
                float dX = 0;
                float dY = 0;
                // Central differences need both neighbours, so border vertices keep zero slope and
                // an unshifted texture coordinate.
                if (x > 0 && x < cols && y > 0 && y < rows) {
                    dX = heights[x - 1][y] - heights[x + 1][y];
                    dY = heights[x][y - 1] - heights[x][y + 1];
                }
                if (uvsPending && updateUV) {
                    // Once any vertex exceeds the one-texel limit, updateUV stays false for the
                    // rest of this pass.
                    updateUV = (dX > -maxdX && dX < maxdX && dY > -maxdY && dY < maxdY);
                }
                // z 保持为0, 高度写入a_energe用于白色闪光
                vertices[idx++] = x;
                vertices[idx++] = y;
                vertices[idx++] = 0;
                vertices[idx++] = (x + dX) * cellU;
                // v is flipped (1 - ...) so grid row 0 samples the top of the texture.
                vertices[idx++] = 1 - (y + dY) * cellV;
                vertices[idx++] = heights[x][y];
            }
        }
        // Uploads the interleaved array; its layout must match the three attributes given to the
        // Mesh constructor.
        mesh.setVertices(vertices);
        if (uvsPending) {
            if (updateUV) {
                // Writes unshifted coordinates into the array after the upload and clears
                // uvsPending, so later passes skip the texel check until the next touch.
                idx = 0;//x,y已经设置过
                for (int y = 0; y <= rows; y++) {
                    for (int x = 0; x <= cols; x++) {
                        idx += 3;
                        vertices[idx++] = x / (float) (cols);
                        vertices[idx++] = y / (float) (rows);
                    }
                }
                uvsPending = false;
            } else {
                // Offsets are still visible, so another frame is requested to keep the animation
                // going.
                Gdx.graphics.requestRendering();
            }
        }

    }


    ////////////Shader
    public static ShaderProgram createShader() {//默认开启使用a_energe属性
        // u_overUVTransform holds an offset in xy and a size in zw, mapping the 0..1 grid
        // coordinates into a sub-rectangle of the texture.
        String vertexShader = "attribute vec4 a_position;\n"
                + "attribute vec4 a_color;\n"
                + "attribute vec2 a_texCoord0;\n"
                + (RippleConfig.useEnergy ? "attribute float a_energe;\n" : "")
                + "uniform mat4 u_projTrans;\n"
                + "uniform vec4 u_color;\n"
                + "varying vec4 v_color;\n"
                + "varying vec2 v_texCoords;\n"
                + "varying float v_additionColor;\n"
                + "uniform vec4 u_overUVTransform;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "   v_color = u_color;\n"
                + "   v_additionColor = abs("
                + (RippleConfig.useEnergy ? "a_energe" : "a_position.z")
                + ");\n"
                + "  v_texCoords =  u_overUVTransform.xy + a_texCoord0 * u_overUVTransform.zw;\n"
                + "   gl_Position =  u_projTrans * a_position;\n"
                + "}\n";
        // The fragment colour adds 0.05 grey per channel for each unit of absolute height; the
        // clamp at 5 gives at most 0.25.
        String fragmentShader = "#ifdef GL_ES\n"
                + "#define LOWP lowp\n"
                + "precision mediump float;\n"
                + "#else\n"
                + "#define LOWP \n"
                + "#endif\n"
                + "varying LOWP vec4 v_color;\n"
                + "varying vec2 v_texCoords;\n"
                + "varying float v_additionColor;\n"
                + "uniform sampler2D u_texture;\n"
                + "vec4 white = vec4(0.05, 0.05, 0.05, 1.0);\n"
                + "void main()\n"
                + "{\n"
                + "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords) + white * v_additionColor;\n"
                + "}";

        // Fails fast with the GLSL log, because render would otherwise draw with a broken program.
        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled())
            throw new IllegalArgumentException("couldn't compile shader: "
                    + shader.getLog());
        return shader;
    }

    /**
     * Two triangles per cell, six indices. The extra vertex++ at each row end skips the last
     * column, so vertex = j*(cols+1)+i; with cols = 2, cell (0,0) gives (0,1,3) and (1,4,3).
     */
    private void buildIndices() {
        // Indices are shorts, so (cols+1)*(rows+1) must stay within 32767 vertices.
        short[] indices = new short[cols * rows * 6];
        int idx = 0;
        short vertex = 0;
        for (short j = 0; j < rows; j++, vertex++) {
            for (int i = 0; i < cols; i++, vertex++) {
                indices[idx++] = vertex;
                indices[idx++] = (short) (vertex + 1);
                indices[idx++] = (short) (j * (cols + 1) + i + cols + 1);
                indices[idx++] = (short) (vertex + 1);
                indices[idx++] = (short) (j * (cols + 1) + i + cols + 2);
                indices[idx++] = (short) (j * (cols + 1) + i + cols + 1);
            }
        }
        mesh.setIndices(indices);

        System.gc();
    }

    /**
     * One step of the two-buffer wave equation: the new height is half the sum of the four
     * neighbours in prevHeights, minus the older value already in heights, which is overwritten in
     * place.
     */
    private void propagate() {
        if (disabled) {
            return;
        }
        for (int y = 0; y < rows + 1; y++) {
            for (int x = 0; x < cols + 1; x++) {
                // Border vertices are not recomputed, only damped and clamped.
                if (x > 0 && x < cols && y > 0 && y < rows) {
                    heights[x][y] = ((prevHeights[x - 1][y]
                            + prevHeights[x + 1][y] + prevHeights[x][y + 1] + prevHeights[x][y - 1]) / 2)
                            - heights[x][y];
                }
                // Applied twice, so each frame scales heights by 0.985² ≈ 0.970.
                heights[x][y] = heights[x][y] * damping;
                heights[x][y] *= damping; // TODO why twice?
                // size limit
                if (heights[x][y] < heightLimit) {
                    heights[x][y] = heightLimit;
                } else if (heights[x][y] > -heightLimit) {
                    heights[x][y] = -heightLimit;
                }
            }
        }
    }

    /**
     * Cell size in pixels comes from gridMode; unknown modes fall back to 17. Example at 1080x1920
     * with mode 1: cols 43, rows 76, scale ≈ 25.26 and aspectWidth 42.75.
     */
    public void initGrid() {
        switch (RippleConfig.gridMode) {
            case 1:
                cellSize = 25;
                break;
            case 2:
                cellSize = 17;
                break;
            case 3:
                cellSize = 10;
                break;
            case 4:
                cellSize = 35;
                break;
            default:
                cellSize = 17;
        }
        cols = (short) (Gdx.graphics.getWidth() / ((1f * cellSize)));
        rows = (short) (Gdx.graphics.getHeight() / ((1f * cellSize)));
        scale = (float) Gdx.graphics.getHeight() / (float) rows;
        // calculate aspectWidth, we need it to calculate touchPoint
        float aspect = (float) Gdx.graphics.getWidth()
                / (float) Gdx.graphics.getHeight();
        aspectWidth = rows * aspect;
        prevHeights = new float[cols + 1][rows + 1];
        heights = new float[cols + 1][rows + 1];
        blendedHeights = new float[cols + 1][rows + 1];
        vertices = new float[(cols + 1) * (rows + 1) * 6];

        positionAttribute = VertexAttribute.Position();
        texCoordAttribute = VertexAttribute.TexCoords(0);
        // Custom usage 100 with one float named a_energe carries the height that the shader turns
        // into highlight.
        energyAttribute = new VertexAttribute(100, 1, "a_energe");
        // Re-running initGrid replaces the mesh, so the old GPU buffers are released first.
        if (mesh != null) mesh.dispose();
        mesh = new Mesh(false, (cols + 1) * (rows + 1), cols * rows * 7, positionAttribute, texCoordAttribute, energyAttribute);
        this.cellU = 1f / (cols);
        this.cellV = 1f / (rows);
        buildIndices();
        // Fills the vertex buffer at once so the first frame has a flat grid.
        updateMesh(heights);
    }

    /**
     * Drawing and simulation happen together: each call advances the ripple by one step.
     */
    public void render(Camera camera) {
        if (disabled || this.texture == null) {
            return;
        }
        if (shader == null) {
            shader = createShader();
        }
        // projection matrix
        projection.set(camera.combined);
        projection.scl(scale);
        shader.begin();
        shader.setUniformMatrix("u_projTrans", projection);
        shader.setUniformi("u_texture", 0);
        shader.setUniformf("u_color", tint);
        // uvRect.width and height act as end coordinates here, so the size is end minus start.
        float uOverflow = WallpaperBackground.uvRect.x;
        float vOverflow = WallpaperBackground.uvRect.y;
        float uvScale = WallpaperBackground.uvRect.width - uOverflow;
        float vScale = (WallpaperBackground.uvRect.height - vOverflow);
        shader.setUniformf("u_overUVTransform", uOverflow, vOverflow, uvScale, vScale);
        texture.bind();
        elapsed += Gdx.graphics.getDeltaTime();
        // Mode 0 also falls to the default interval, but the disturb call below is skipped for it.
        switch (RippleConfig.rippleMode) {
            case 1:
                interval = 1.0f;
                break;
            case 2:
                interval = 2.5f;
                break;
            case 3:
                interval = 4.0f;
                break;
            case 4:
                interval = 1.5f;
                break;
            default:
                interval = 1.5f;
        }
        if (elapsed > interval) {
            elapsed = 0;
            // Random drop anywhere in [0, cols) x [0, rows) in grid units.
            touchPoint.x = (float) Math.random() * cols;
            touchPoint.y = (float) Math.random() * rows;
            if (RippleConfig.rippleMode != 0)
                disturb(touchPoint);
        }
        propagate();
        // at this point the contents of height are copied to prev heights,
        // then the contents of height are updated from prev heights, so swap the
        // arrays
        float[][] tmp = heights;
        // After the swap prevHeights holds the newest state and heights the older one, which the
        // next propagate overwrites.
        heights = prevHeights;
        prevHeights = tmp;

        if (!touching) {
            cooldown--;
            if (cooldown < -1)
                cooldown = -1;
        }
        // first param: alpha; higher value=> less interpolation
        interpolate(0.9f);
        updateMesh(blendedHeights);
        mesh.render(shader, GL20.GL_TRIANGLES);
        shader.end();
    }

    public boolean touchDown(float screenX, float screenY) {
        skipMove = false;
        uvsPending = true;

        downX = (int) screenX;
        downY = (int) screenY;
        // x / width * rows * aspect equals x * rows / height, so both axes use row-sized cells; x
        // = 540 on 1080 wide with rows 76 gives 21.375.
        touchPoint.x = screenX / Gdx.graphics.getWidth() * aspectWidth;
        touchPoint.y = screenY * rows / Gdx.graphics.getHeight();
        // Stores the press position so drag and release thresholds are measured from it.
        disturb(touchPoint);
        touching = true;
        return true;
    }

    public void touchUp(float screenX, float screenY) {
        if (disabled) {
            return;
        }
        // A release far from the last disturbed point leaves the touch state unchanged; otherwise
        // all touch flags are reset.
        if (Math.abs(screenX - downX) > thresholdX * 130 || Math.abs(screenY - downY) > thresholdY * 130) {
        } else {
            if (longPressed) {
                cooldown = 25;
            }
            touching = false;
            longPressed = false;
            moved50 = false;
            moved130 = false;
        }
    }

    public void touchDragged(float screenX, float screenY) {
        if (disabled) {
            return;
        }
        // Repeated events at the same position would stack disturbances on one spot, so they are
        // ignored.
        if (lastX != screenX || lastY != screenY) {
            lastX = screenX;
            lastY = screenY;
        } else {//位置没有变化,返回不处理
            return;
        }
        // Larger drag distances set cooldown once per gesture: 25 at the 50 step and 15 at the 130
        // step.
        if (Math.abs(screenX - downX) > thresholdX * 50 || Math.abs(screenY - downY) > thresholdY * 50) {
            if (!moved50) {
                cooldown = 25;
                moved50 = true;
                touching = false;
            }
        }
        if (Math.abs(screenX - downX) > thresholdX * 130 || Math.abs(screenY - downY) > thresholdY * 130) {
            if (!moved130) {
                cooldown = 15;
                moved130 = true;
                touching = false;
            }
        }
        if (Math.abs(screenX - downX) > thresholdX * 150 || Math.abs(screenY - downY) > thresholdY * 150) {
            if (skipMove) {
                return;
            } else {
                skipMove = true;
            }
        }

        lastTouchX = (int) screenX;
        skipMove = false;
        uvsPending = true;

        // Moves the reference point to the current position, so each threshold is measured from
        // the last disturbance.
        downX = (int) screenX;
        downY = (int) screenY;
        touchPoint.x = screenX / Gdx.graphics.getWidth() * aspectWidth;
        touchPoint.y = screenY * rows / Gdx.graphics.getHeight();
        disturb(touchPoint);
        touching = true;
    }

    @Override
    public void dispose() {
        mesh.dispose();
        // the shader is only created on the first render
        if (shader != null) {
            shader.dispose();
        }
        // The texture comes from the caller and is not disposed here, only dropped.
        texture = null;
    }
}

/*
 * Loads a 3D model file through one AssetManager shared by all instances and draws it as an icon
 * that is tilted, faded and scaled to fit a box. The constructor queues the model and, when the
 * config asks for it, builds a lit environment, a fallback-capable shader provider and a cubemap.
 * render returns until the manager reports the model loaded, then runs setupModel once to apply
 * blending, depth, alpha-test and culling attributes and to capture the textures that are swapped
 * at draw time. Each render rebuilds the shared transform matrix from the 2D batch's matrix,
 * offsets, rotation and scale before drawing with the ModelBatch. dispose releases the GPU objects
 * and unloads the model.
 */
package com.free.launcher3d.workspace.a;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.glutils.FacedCubemapData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.free.launcher3d.bean.CommonConfigBean;
import com.free.launcher3d.workspace.AppIconWidget;

import java.io.File;

public abstract class BaseModel3d {

	/**
	 * Static, so every model shares one manager; files are resolved as absolute paths, and a path
	 * loaded twice stays loaded until each load has been unloaded.
	 */
	public static AssetManager assets = new AssetManager(new AbsoluteFileHandleResolver());

	protected Array<ModelInstance> instances = new Array<ModelInstance>();
	protected Environment environment;
	protected Cubemap cubemap;
	/**
	 * Passed to the ModelInstance in setupModel, which uses this matrix as its transform, so
	 * rewriting it in render moves the drawn model.
	 */
	protected Matrix4 transform = new Matrix4();
	protected final BoundingBox bounds = new BoundingBox();
	protected String path;
	protected String modelPath = null;
	CommonConfigBean config;

	/**
	 * The model's size from its bounding box, filled in by setupModel; render divides by it when
	 * scaling.
	 */
	Vector3 dimensions = new Vector3();
	RevertingShaderProvider shaderProvider;
	protected DirectionalLight light;
	ModelBatch batch;

	/**
	 * diffuseAttribute is the diffuse texture of the material with id "Material #11", which
	 * setTexture replaces; overAttribute is the overlay texture scrolled in render. Both stay null
	 * if no material matches.
	 */
	TextureAttribute diffuseAttribute,overAttribute;
	BlendingAttribute blending;
	DepthTestAttribute depthTest;
	FloatAttribute alphaAttribute;
	IntAttribute cullAttribute;

	/**
	 * rotationEnabled gates the per-frame tilt; needsSetup makes setupModel run once, on the first
	 * render after loading.
	 */
	boolean rotationEnabled = true;
	float rotationX = 0, rotationY = 0;
	boolean needsSetup = true;
	/**
	 * tiltSmoothed and accelerometer are created lazily in render, and only for models with an
	 * overlay texture; tiltRange is the peak rotation in degrees about each axis, 8 here and 4 in
	 * SlowTiltModel.
	 */
	float tiltOffset = 0;
	Vector3 tiltSmoothed = null;
	Vector3 accelerometer = null;
	float tiltRange = 8;

	/**
	 * With config.useCustShader set, a white ambient light plus one directional light form the
	 * environment and shader sources named test are read; otherwise a default ModelBatch and no
	 * environment are used, so render draws without an environment.
	 */
	public BaseModel3d(CommonConfigBean config, String path, String fileName) {
		this.path = path;
		this.config = config;
		// Static directory, reassigned on every construction, from which setShader reads shader
		// sources.
		shaderDir = Gdx.files.internal("data/g3d/shaders");

		if (this.config.useCustShader) {
			environment = new Environment();
			environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
			environment.add((light = new DirectionalLight()).set(.8f, .8f, .8f, -.5f, -1f, -.8f));
			shaderProvider = new RevertingShaderProvider();
			// The ModelBatch must take this provider so that setShader and setEnvironmentMap can
			// later clear its cached shaders.
			batch = new ModelBatch(shaderProvider);
			setShader("test");
			setEnvironmentMap("environment");
		} else {
			batch = new ModelBatch();
		}
		// Only queues an asynchronous load; the model is used once the shared manager reports it
		// as loaded.
		loadModel(new File(this.path, fileName).getAbsolutePath());
	}

	/**
	 * Runs once per load, from render. The four attributes are built from config and set on every
	 * material; the cull face is GL_BACK when isCullBackFace is true, otherwise GL_FRONT.
	 */
	protected void setupModel() {
		blending = new BlendingAttribute(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA,1);
		depthTest = new DepthTestAttribute(GL20.GL_LEQUAL,this.config.useDepthTest);
		alphaAttribute = FloatAttribute.createAlphaTest(this.config.alphaTest);
		cullAttribute = IntAttribute.createCullFace(this.config.isCullBackFace ? GL20.GL_BACK : GL20.GL_FRONT);

		// Clearing first keeps a second call from adding a duplicate instance or controller.
		instances.clear();
		animations.clear();
		final ModelInstance instance = new ModelInstance(assets.get(modelPath, Model.class), transform);
		instances.add(instance);

		// An AnimationController is created only for models that carry animations.
		if (instance.animations.size > 0) {
			animations.put(instance, new AnimationController(instance));
		}

		// The box size feeds render's scale modes and the ratio in TiltModel.
		instance.calculateBoundingBox(bounds);
		bounds.getDimensions(dimensions);

		for (final Material material : instance.materials) {
			material.set(blending);
			material.set(depthTest);
			material.set(alphaAttribute);
			material.set(cullAttribute);
			// When several materials match, the last one seen supplies the attribute.
			if(material.id.equals("Material #11")){
				diffuseAttribute = (TextureAttribute) material.get(TextureAttribute.Diffuse);
			}
			if(material.has(Over.Over)){
				Attribute ef = material.get(Over.Over);
				if(ef!=null){
					overAttribute = (TextureAttribute) ef;
				}
			}

			// 替换贴图
			if (this.config.timeFaceInstance != null && 
					material.id.equals(this.config.timeFaceInstance.materialId)) {
				// Keeps a reference to the material's own diffuse attribute so that render can
				// swap its region each frame.
				this.config.timeFaceInstance.textureAttribute = (TextureAttribute) material.get(TextureAttribute.Diffuse);
			}

			// 替换贴图
			if (this.config.timeNormalFaceInstance != null && 
					material.id.equals(this.config.timeNormalFaceInstance.materialId)) {
				// The same capture for the normal-map attribute of the second clock-face material.
				this.config.timeNormalFaceInstance.textureAttribute = (TextureAttribute) material.get(TextureAttribute.Normal);
			}
		}
	}

	/**
	 * Has no effect before setupModel has run, since instances is empty until then, or when no
	 * material had id "Material #11".
	 */
	public void setTexture(TextureRegion region){
		if(instances.size<= 0){
			return;
		}
		if (diffuseAttribute != null) {
			diffuseAttribute.set(region);
		}
	}

	/**
	 * Does nothing until the shared manager has loaded modelPath. After that, each frame it
	 * refreshes the clock-face textures, sets the opacity, scrolls the overlay, rebuilds the
	 * transform and draws.
	 */
	public void render(AppIconWidget widget,
			float rotateAngle,Batch batch,Camera cam,float deltaX,float deltaY,
			float w,float h,float boxW,float boxH,float opacity){
		if (! assets.isLoaded(modelPath))
			return;
		if(this.needsSetup){
			this.needsSetup = false;
			setupModel();
		}

		// 替换贴图
		if (this.config.timeFaceInstance != null) {
			// update receives the widget, and when it yields a region that region is written into
			// the captured attribute.
			this.config.timeFaceInstance.update(widget);
			if (this.config.timeFaceInstance.textureAttribute != null && this.config.timeFaceInstance.getRegion() != null) {
				this.config.timeFaceInstance.textureAttribute.set(this.config.timeFaceInstance.getRegion());
			}
		}

		// 替换贴图
		if (this.config.timeNormalFaceInstance != null) {
			this.config.timeNormalFaceInstance.update(widget);
			if (this.config.timeNormalFaceInstance.textureAttribute != null && this.config.timeNormalFaceInstance.getRegion() != null) {
				this.config.timeNormalFaceInstance.textureAttribute.set(this.config.timeNormalFaceInstance.getRegion());
			}
		}


		// One blending attribute is shared by every material, so this single value fades the whole
		// model.
		if(blending != null)
			blending.opacity = opacity;
		// shift the overlay texture horizontally with the smoothed device tilt
		if(overAttribute != null && overAttribute.textureDescription != null){
			if (tiltSmoothed == null) tiltSmoothed = new Vector3();
			if (accelerometer == null) accelerometer = new Vector3();
			float accelerometerX = Gdx.input.getAccelerometerX();
			float accelerometerY = Gdx.input.getAccelerometerY();
			float accelerometerZ = Gdx.input.getAccelerometerZ();
			accelerometer.set(accelerometerX, accelerometerY, accelerometerZ);
			// Each frame moves the smoothed vector 10% of the way toward the latest reading,
			// damping sensor jitter.
			tiltSmoothed.lerp(accelerometer, 0.1f);
			float range = 5.0f;
			// tiltOffset ranges from 0 to 5: an x reading of 0 gives 2.5, 4 gives 2.5 - 1 = 1.5,
			// and 10 or more gives 0. The overlay then shows a u window 0.5 wide starting at that
			// offset, with the full v range.
			tiltOffset = range / 2 - MathUtils.clamp(0.25f * tiltSmoothed.x, -range / 2, range / 2);

			float uOffset = tiltOffset;
			float uScale = 0.5f;
			float u1 = uOffset;
			float u2 = u1 + uScale;
			float v1 = 0.0f;
			float v2 = 1.0f ;
			overAttribute.offsetU=u1;
			overAttribute.offsetV =v1;
			overAttribute.scaleU= u2-u1;
			overAttribute.scaleV= v2-v1;
		}
		// MathUtils.sin takes radians and the results are degrees for Matrix4.rotate: angle 0
		// gives rotationX 0 and rotationY equal to tiltRange.
		rotationX = MathUtils.sin(rotateAngle) * tiltRange;
		rotationY = MathUtils.cos(rotateAngle) * tiltRange;

		// The batch matrix comes first, then translate, rotate and scale; because each is
		// post-multiplied, vertices are scaled, then rotated, then moved.
		transform.idt(); // Identity
		transform.mul(batch.getTransformMatrix());
		transform.translate(deltaX + this.config.x,deltaY+this.config.y,this.config.z);
		if(rotationEnabled) {
			transform.rotate(Vector3.X, rotationX);
			transform.rotate(Vector3.Y, rotationY);
		}
		
		// scaleMode 1 fits the width, w / dimensions.x times the smaller box side; mode 2 does the
		// same with the height; any other value fits both sides without the box factor. A 50 by 50
		// model with w 100 and h 200 gets ratio min(2, 4) = 2 in the default mode.
		if (this.config.scaleMode == 1) {
			final float dw = w / dimensions.x;
			final float scale = Math.min(boxW, boxH) * dw;
			transform.scale(this.config.scaleX * scale, this.config.scaleY * scale, this.config.scaleZ * scale);
		} else if (this.config.scaleMode == 2) {
			final float dh = h / dimensions.y;
			final float scale = Math.min(boxW, boxH) * dh;
			transform.scale(this.config.scaleX * scale, this.config.scaleY * scale, this.config.scaleZ * scale);
		} else {
			final float ratio = Math.min(w / dimensions.x, h / dimensions.y);
			transform.scale(this.config.scaleX * ratio, this.config.scaleY * ratio, this.config.scaleZ * ratio);
		}
		// The model batch begins with the given camera, separate from the 2D batch whose matrix
		// was copied.
		this.batch.begin(cam);
		if (environment != null) {
			this.batch.render(instances, environment);
		} else {
			this.batch.render(instances);
		}
		this.batch.end();
	}

	protected ObjectMap<ModelInstance, AnimationController> animations = new ObjectMap<ModelInstance, AnimationController>();

	/**
	 * Remembers the absolute path so that render, setupModel and dispose use the same key.
	 */
	protected void loadModel(final String modelPath) {
		this.modelPath = modelPath;
		assets.load(this.modelPath, Model.class);
	}

	/**
	 * Releases the cubemap and batch, clears the environment, config and instances, and unloads
	 * the model from the shared manager; modelPath is nulled so a second call does not unload
	 * again.
	 */
	public void dispose(){
		if (this.cubemap != null) {
			this.cubemap.dispose();
		}
		this.cubemap = null;
		if (this.environment != null) {
			this.environment.clear();
		}
		this.environment = null;
		if (this.batch != null) {
			this.batch.dispose();
		}
		this.shaderProvider = null;
		if (this.shaderProvider != null) {
			this.shaderProvider.clearShaders();
		}
		this.shaderProvider = null;
		if (this.config != null) {
			this.config.clear();
		}
		instances.clear();
		if (this.modelPath != null) {
			assets.unload(this.modelPath);
			this.modelPath = null;
		}
	}

	static FileHandle shaderDir;

	/**
	 * Needs the provider, which the constructor creates only with useCustShader. "<default>" drops
	 * the custom sources so the built-in shader is used; any other name reads name.glsl:VS and
	 * name.glsl:FS from shaderDir. Cached shaders are cleared so the next draw compiles with the
	 * new sources.
	 */
	public void setShader (String name__) {
		shaderProvider.fellBack = false;
		if (name__.equals("<default>")) {
			shaderProvider.config.vertexShader = null;
			shaderProvider.config.fragmentShader = null;
			shaderProvider.shaderName = "default";
		} else {
			ShaderSourceReader shaderSources = new ShaderSourceReader(shaderDir);
			shaderProvider.config.vertexShader = shaderSources.getSource(name__ + ".glsl:VS");
			shaderProvider.config.fragmentShader = shaderSources.getSource(name__ + ".glsl:FS");
			shaderProvider.shaderName = name__;
		}
		shaderProvider.clearShaders();
	}

	public void setEnvironmentMap(String name__) {
		if (name__ == null || this.environment == null || shaderProvider == null) {
			return;
		}
		boolean no_cubemap = (!new File(path, name__ + "_PX.png").exists())
				|| (!new File(path, name__ + "_NX.png").exists()) 
				|| (!new File(path, name__ + "_PY.png").exists())
				|| (!new File(path, name__ + "_NY.png").exists()) 
				|| (!new File(path, name__ + "_PZ.png").exists())
				|| (!new File(path, name__ + "_NZ.png").exists());
		if (!this.config.useCubemap || no_cubemap || name__.equals("<none>")) {
			if (this.environment.has(CubemapAttribute.EnvironmentMap)) {
				this.environment.remove(CubemapAttribute.EnvironmentMap);
				shaderProvider.clearShaders();
			}
			return;
		}

		final FileHandle dir = Gdx.files.absolute(path);
		final FacedCubemapData data = new FacedCubemapData(
				dir.child(name__ + "_PX.png"), dir.child(name__ + "_NX.png"), dir.child(name__ + "_PY.png"),
				dir.child(name__ + "_NY.png"), dir.child(name__ + "_PZ.png"), dir.child(name__ + "_NZ.png"), false);

		cubemap = new Cubemap(data);
		// load the negative X face explicitly before uploading the cubemap
		data.load(Cubemap.CubemapSide.NegativeX, dir.child(name__ + "_NX.png"));
		cubemap.load(data);

		if (!this.environment.has(CubemapAttribute.EnvironmentMap)) {
			shaderProvider.clearShaders();
		}
		this.environment.set(new CubemapAttribute(CubemapAttribute.EnvironmentMap, cubemap));
	}

	/**
	 * Caches shaders like DefaultShaderProvider but builds CustomShader instances, and when
	 * building fails with custom sources set it falls back once to the default sources.
	 */
	public static class RevertingShaderProvider extends DefaultShaderProvider {
		public boolean fellBack = false;
		public String shaderName = "default";

		/**
		 * Disposes every cached shader before dropping it, so the GPU programs are freed and the
		 * next getShader builds new ones.
		 */
		public void clearShaders () {
			for (Shader shader : shaders) {
				shader.dispose();
			}
			shaders.clear();
		}

		/**
		 * Returns false when the custom sources are already absent, which tells getShader that
		 * falling back cannot help.
		 */
		public boolean revertToDefault () {
			if (config.vertexShader != null && config.fragmentShader != null) {
				config.vertexShader = null;
				config.fragmentShader = null;
				clearShaders();
				return true;
			}
			return false;
		}

		@Override
		protected Shader createShader (Renderable renderable) {
			return new CustomShader(renderable, config);
		}

		/**
		 * Any failure, Throwable included, reverts to the default sources and retries once; if
		 * already on the default sources it logs and throws GdxRuntimeException. fellBack records
		 * that the retry path was taken.
		 */
		@Override
		public Shader getShader (Renderable renderable) {
			try {
				return super.getShader(renderable);
			} catch (Throwable throwable) {
				if (!revertToDefault()) {
					Gdx.app.error("ShaderCollectionTest", throwable.getMessage());
					throw new GdxRuntimeException("Error creating shader, cannot revert to default shader", throwable);
				} else {
					fellBack = true;
					Gdx.app.error("ShaderTest", "Could not create shader, reverted to default shader.", throwable);
				}
				return super.getShader(renderable);
			}
		}
	}
}

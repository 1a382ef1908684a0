package org.maplibre.maplibregl

import android.content.Context
import org.maplibre.android.maps.MapView

/** Creates the map views the engine asks for; each view's events go to [flutterApi] of its id. */
class MapLibreMapFactory(private val flutterApi: (Int) -> MapLibreMapFlutterApi) {
    /** [args] is the view's [PgCreationParams]; the map starts before this returns. */
    fun create(context: Context, viewId: Int, args: Any?): MapLibreMapController {
        val params = args as PgCreationParams
        val controller = MapLibreMapController(
            MapView(context, params.textureView), flutterApi(viewId), params.dragEnabled,
        )
        PigeonConvert.applyMapOptions(
            params.options, controller, context.resources.displayMetrics.density,
        )
        params.initialCameraPosition?.let { controller.moveCamera(PigeonConvert.toCameraPosition(it)) }
        params.styleString?.let { controller.setStyleString(it) }
        controller.start()
        return controller
    }
}

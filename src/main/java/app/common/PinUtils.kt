/*
 * Keeps a pin's image files on disk in step with the pin. loadPinImages first deletes the files of
 * the previously saved pin if its image list has changed. It then fires the listener at once when
 * every file already exists, or downloads and writes the images on an IO coroutine and fires the
 * listener only when that succeeds. The saved pin is read as JSON from PreferenceStore.
 */
package app.common

import app.device.FileUtils
import app.device.ImagesFileHelper

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kz.valtavan.aparupassenger.model.Pin
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication

class PinUtils {
    companion object {
        fun loadPinImages(pin: Pin, imagesDownLoadListener: Task) {
            saveImagesIfChanged(pin)
            if (!FileUtils.allFilesExist(pin.imgs)) {
                loadAndSavePinImages(pin) {
                    // The listener runs only when the batch reports true, and a false result
                    // leaves it uncalled.
                    if (it)
                        imagesDownLoadListener.execute()
                }
            } else {
                imagesDownLoadListener.execute()
            }
        }

        fun loadAndSavePinImages(pin: Pin, callbackLoadAndWriteArray: (Boolean) -> Unit) {
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                // A null image list ends the coroutine without ever invoking the callback.
                val images = pin.imgs ?: return@launch
                ImagesFileHelper.loadAndSaveArrayImagesToDisk(images) {
                    if (it)
                        callbackLoadAndWriteArray.invoke(true)
                }
            }
        }

        fun saveImagesIfChanged(pin: Pin) {
            val prefs = PreferenceStore(ValtavanApplication.getContext())
            val gsonObject = Gson()
            val savedPin = gsonObject.fromJson(prefs.pinObject, Pin::class.java)
            // Files are deleted only when the new pin has images, a saved pin was parsed and the
            // lists differ, and the comparison is order-sensitive, so [a, b] against [b, a] counts
            // as changed.
            if (pin.imgs?.isNotEmpty() == true && savedPin != null && savedPin.imgs?.toList() != pin.imgs?.toList())
                FileUtils.deleteFiles(savedPin.imgs)
        }

    }

}

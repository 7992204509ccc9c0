/*
 * Passes each address, polygon, warehouse and neighbourhood request straight to AddressRepository
 * and hands back the repository's LiveData unchanged for the UI to observe. Apart from the
 * repository reference it keeps no state, so caching and request timing are whatever the
 * repository does.
 */
package ir.norlavia.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.Address
import ir.norlavia.model.entities.MapAddress
import ir.norlavia.model.entities.PolygonWrapper
import ir.norlavia.model.entities.SuggestNeighbourhoodRequest
import ir.norlavia.model.entities.SuggestNeighbourhoodWrapper
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.repositories.AddressRepository
import java.util.HashMap

class AddressViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Obtained through getInstance with the Application given to this view model, so it is not
     * tied to any activity context.
     */
    private val repository = AddressRepository.getInstance(application)

    fun getAddresses(): MutableLiveData<List<Address>> = repository.getAddresses()

    /**
     * Each read calls getAddresses again. The JvmName gives the getter the JVM name addressList,
     * because the default name getAddresses would clash with the function above.
     */
    val addresses @JvmName("addressList") get() = getAddresses()

    fun deleteAddress(id: String): MutableLiveData<Boolean> = repository.deleteAddress(id)

    /**
     * Arguments go to the repository by position, and several adjacent parameters are Strings, so
     * reordering them here would still compile but send fields in the wrong slots. title,
     * postalCode, lat, lng, polygonId and floor may be null.
     */
    fun postNewAddress(
        cityId: Int,
        title: String?,
        address: String,
        postalCode: String?,
        mobile: String,
        receiver: String,
        lat: Double?,
        lng: Double?,
        polygonId: Int?,
        alley: String,
        houseNumber: String,
        floor: String?
    ): MutableLiveData<Boolean> {
        return repository.postNewAddress(
            cityId,
            title,
            address,
            postalCode,
            mobile,
            receiver,
            lat,
            lng,
            polygonId,
            alley,
            houseNumber,
            floor
        )
    }

    /**
     * Takes the same positional fields as postNewAddress, with the address id added first; the
     * result LiveData carries a Boolean.
     */
    fun updateAddress(
        id: String,
        cityId: Int,
        title: String?,
        address: String,
        postalCode: String?,
        mobile: String,
        receiver: String,
        lat: Double?,
        lng: Double?,
        polygonId: Int?,
        alley: String,
        houseNumber: String,
        floor: String?
    ): MutableLiveData<Boolean> {
        return repository.updateAddress(
            id,
            cityId,
            title,
            address,
            postalCode,
            mobile,
            receiver,
            lat,
            lng,
            polygonId,
            alley,
            houseNumber,
            floor
        )
    }

    fun getStoresInPolygon(polygonId: Int): LiveData<List<Warehouse>> = repository.getStoresInPolygon(polygonId)

    /**
     * Takes the same polygonId as getStoresInPolygon but calls the repository's scheduled-stores
     * variant.
     */
    fun getScheduledStoresInPolygon(polygonId: Int):LiveData<List<Warehouse>> = repository.getScheduledStoresInPolygon(polygonId)

    /**
     * Both the API key and the query map are passed through untouched; no keys are checked or
     * added here.
     */
    fun getPolygon(apiKey: String, map: HashMap<String, String>): LiveData<PolygonWrapper> =
        repository.getPolygon(apiKey, map)

    fun getAddressesByPolygon(polygonId: Int): MutableLiveData<List<Address>> = repository.getAddressesByPolygon(polygonId)

    fun getAddressByTarget(map: HashMap<String, String>): MutableLiveData<MapAddress> = repository.getAddressByTarget(map)


    fun getSuggestionNeighbourhood(
        apiKey: String,
        request: SuggestNeighbourhoodRequest
    ): LiveData<SuggestNeighbourhoodWrapper> {
        return repository.getSuggestionNeighbourhood(apiKey, request)
    }
}

/*
 * Wraps a BooleanCallback as a DataProducer; produce returns whatever the callback gives for
 * params.
 */
package app.producer

import oh.BooleanCallback
import v2.DataProducer
import v2.ProduceParams

class ProducerAdapter(val produceNewData: BooleanCallback) : DataProducer {
    override suspend fun produce(params: ProduceParams) : Any?
    {
        return produceNewData(params)
    }

}

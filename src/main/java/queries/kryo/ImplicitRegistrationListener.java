/*
 * Receives each Registration that ImplicitClassResolver newly stores in registerImplicit.
 */
package queries.kryo;

import com.esotericsoftware.kryo.Registration;

public interface ImplicitRegistrationListener {

    void onImplicitRegistration(Registration reg);

}

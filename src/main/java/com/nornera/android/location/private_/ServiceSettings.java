/*
 * Holds service settings bound to JSON keys. build passes the idle value, the foreground flag and
 * the set of disabled country ISO codes, in that order, to a new ServiceConfig.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.JsonModel;

import java.util.Set;

public class ServiceSettings extends JsonModel
{

    @JsonField(name = "idle_serv_ls")
    private Long idleServiceLs;

    @JsonField(name = "fore_serv_en")
    private Boolean foregroundServiceEnabled;

    @JsonField(name = "disabled_country_isos")
    private Set<String> disabledCountryIsos;

    public ServiceConfig build(){
        return new ServiceConfig(idleServiceLs, foregroundServiceEnabled, disabledCountryIsos);
    }

    @Override
    public void clear(){
        idleServiceLs = null;
        foregroundServiceEnabled = null;
        disabledCountryIsos = null;
    }
}

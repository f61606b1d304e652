// Stand-in for the maker's buy-tracker SDK: the obfuscated update listener that BuyChannelProxy
// registers through c.a.a(listener).
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

public interface a_2 {
    void a(AuditInfo auditInfo);

    void a(UserInfo userInfo);
}

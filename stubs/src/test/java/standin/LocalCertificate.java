// Stands in for the vendor's certificate bundle of the phone's local HTTPS server: a keystore of
// KeyStore.getDefaultType() (the type CertificateHelper.kt loads) holding a self-signed key and
// certificate for the LAN domain suffix, localhost and 127.0.0.1, built with BouncyCastle at start
// (valid for a year, or for the days given: the newer keystore that the vendor hands out on renewal).
package standin;

import com.allania.lvs.connect.util.WearUtils;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

@SuppressWarnings("deprecation")
public class LocalCertificate {
    public final String domain;
    public final String fileName;
    public final String password;
    public final byte[] keystore;
    public final X509Certificate certificate;

    private LocalCertificate(String domain, String password, byte[] keystore, X509Certificate certificate) {
        this.domain = domain;
        this.fileName = domain + ".bks";
        this.password = password;
        this.keystore = keystore;
        this.certificate = certificate;
    }

    public static LocalCertificate create() throws Exception {
        return create(365);
    }

    public static LocalCertificate create(int days) throws Exception {
        String suffix = WearUtils.getDomainSuffix();
        if (suffix == null || suffix.isEmpty()) {
            suffix = WearUtils.DEFAULT_DOMAIN_SUFFIX;
        }
        String domain = suffix.startsWith(".") ? suffix.substring(1) : suffix;

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair pair = kpg.generateKeyPair();

        long now = System.currentTimeMillis();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        X509Principal name = new X509Principal("CN=*." + domain + ", O=stand-in");
        gen.setSerialNumber(BigInteger.valueOf(now));
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        gen.setNotBefore(new Date(now - 24L * 3600 * 1000));
        gen.setNotAfter(new Date(now + days * 24L * 3600 * 1000));
        gen.setPublicKey(pair.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        gen.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.dNSName, "*." + domain),
                new GeneralName(GeneralName.dNSName, domain),
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        X509Certificate cert = gen.generate(pair.getPrivate());

        String password = VendorApiServer.randomHex(16);
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setKeyEntry("server", pair.getPrivate(), password.toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, password.toCharArray());
        return new LocalCertificate(domain, password, out.toByteArray(), cert);
    }
}

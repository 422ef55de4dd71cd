// Stand-in for the marketplace backend, written from the app's own calls: it serves the shops and
// customers of data.json on 127.0.0.1. Start: node stubs/server.js PORT
const http = require('http');
const crypto = require('crypto');
const { shops, customers } = require('./data.json');
const tokens = new Map();

function send(res, status, body, type = 'application/json') {
  res.writeHead(status, { 'Content-Type': `${type}; charset=utf-8` });
  res.end(typeof body === 'string' ? body : JSON.stringify(body));
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  const route = `${req.method} ${url.pathname}`;
  let raw = '';
  req.on('data', (chunk) => (raw += chunk));
  req.on('end', () => {
    if (route === 'GET /api/v1/public/marketplace') {
      const q = (url.searchParams.get('q') || '').toLowerCase();
      const data = shops.filter((shop) =>
        (!q || [shop, ...shop.featured_products].some((item) => item.name.toLowerCase().includes(q))) &&
        ['city', 'state', 'segment'].every((key) => !url.searchParams.get(key) || url.searchParams.get(key) === shop[key]));
      return send(res, 200, { data, meta: { total: data.length } });
    }
    if (route === 'POST /api/v1/customer/login') {
      let body = {};
      try { body = JSON.parse(raw); } catch (e) { /* an unreadable body matches no customer */ }
      const customer = customers.find((c) => c.email === body.email && c.password === body.password);
      if (!customer) return send(res, 401, { message: 'Credenciais inválidas.' });
      const token = crypto.randomBytes(24).toString('hex');
      tokens.set(token, customer);
      const { password, ...profile } = customer;
      return send(res, 200, { access_token: token, customer: profile });
    }
    if (route === 'POST /api/v1/customer/logout') {
      const token = (req.headers.authorization || '').replace(/^Bearer /, '');
      return tokens.delete(token) ? send(res, 200, { message: 'Sessão encerrada.' }) : send(res, 401, { message: 'Token inválido.' });
    }
    const shop = req.method === 'GET' && shops.find((s) => url.pathname === `/catalogo/${s.slug}`);
    if (!shop) return send(res, 404, { message: 'Não encontrado.' });
    const items = shop.featured_products.map((p) => `<li>${p.name}: R$ ${p.price.toFixed(2)}</li>`).join('');
    send(res, 200, `<!doctype html><meta charset="utf-8"><title>${shop.name}</title><h1>${shop.name}</h1><ul>${items}</ul>`, 'text/html');
  });
}).listen(Number(process.argv[2]), '127.0.0.1');
